/*
 * Chains asynchronous steps, each Promise posting work to the looper of the thread that created
 * it. postChained runs a link's transform and passes the result to the next link; if the transform
 * returns a Promise, that promise takes over next's handlers. postValue skips transforms and walks
 * the chain until a link with a consumer, as set by setConsumer or setErrorCallback, takes the
 * value. Configure transform, consumer and next before posting, since each post reads them only
 * when it runs.
 */
package app.async

import android.os.Handler
import java.util.concurrent.Future

open class Promise<T>{

    /**
     * The no-argument Handler binds to the creating thread's Looper, so that thread must have one
     * and every post runs there.
     */
    private val handler=Handler()

    companion object PromiseFactory{
        fun<TN> defer(f:()->Promise<TN>):Promise<TN>{
            return f()
        }

        private fun dispatchValue(promise: Promise<*>,value:Any?){
            // invoke returns Unit, never null, so the run branch forwards to next only when no
            // consumer is set.
            promise.consumer?.invoke(value) ?: run {
                promise.next?.postValue(value)
            }
        }

        private fun chainValue(promise: Promise<*>,rawValue:Any?){
            // With no transform the value becomes null, and that null is still passed on to the
            // next link.
            val value = promise.transform?.invoke(rawValue) ?: run{ null }
            if(value is Promise<*>){//transform returned a promise: it takes over the rest of the chain
                // Copies next's handlers instead of linking next itself, so values later chained
                // through the returned promise reach next's transform, consumer and successor.
                value.transform = promise.next?.transform
                value.consumer =promise.next?.consumer
                value.next=promise.next?.next
            }else{
                promise.next?.postChained(value)
            }
        }
    }

    var future:Future<*>?=null

    fun cancel()  :Boolean?{
        return future?.cancel(true)
    }
    private var transform:((Any?)->Any?)?=null
    private var consumer:((Any?)->Unit)?=null

    //holder for next promise in the chain
    private var next:Promise<Any?>?=null

    fun setConsumer(f:((Any?)->Unit) ){
        this.consumer=f
    }

    fun setErrorCallback(f:ErrorCallback){
        this.consumer={ f.onError(it) }
    }

    fun thenCallback(f: ResultCallback<T>):Promise<T>{
        this.transform= { result: T -> f.onSuccess(result) } as? (Any?)->Any?
        return this
    }

    fun thenFunction(f:(T?)->Unit):Promise<T>{
        this.transform=f as? (Any?)->Any?
        return this
    }

    fun postValue(value:Any?):Promise<T>{
        handler.post{
            dispatchValue(this@Promise,value)
        }
        return this
    }

    fun postChained(value:T):Promise<T>{
        handler.post{
            chainValue(this@Promise,value)
        }
        return this
    }

    /**
     * Returns the new next link, so calls made after flatMap configure the following step; f's
     * result is routed through chainValue.
     */
    fun<TN> flatMap(f:(T?)->Promise<TN>):Promise<TN>{
        this.transform=f as? ((Any?) -> Any?)
        return Promise<TN>().also {
            this.next=it as Promise<Any?>
        }
    }

    //region inner interface Promise.ErrorCallback
    interface ErrorCallback{
        fun onError(error:Any?)
    }
    //endregion

    //region inner interface Promise.ResultCallback <T>
    interface ResultCallback<T> {
        fun onSuccess(result: T)
    }
    //endregion
}
