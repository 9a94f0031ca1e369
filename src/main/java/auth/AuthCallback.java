package auth;

/**

   @usage callback notified when an auth task completes

**/

public interface AuthCallback {

	/**
        @usage to be called upon completion of auth task
        @param response of the current task
        @return none
    **/

	public void onComplete(AuthResponse response);

}
