/*
 * Describes one cloud request: the constructors validate command, version, body and timeout, store
 * them in a RequestParams and derive a long id, and the getters read them back. Every constructor
 * ends in the seven-argument String-version one, where all the checks run, so a bad argument
 * throws IllegalArgumentException before any field is set.
 */
package com.bn.cloud;

public class BnCloudRequest {

    private RequestParams request = null;
    private long requestId;

    public BnCloudRequest(BnCloudRequest.PayloadFormat requestFormat, String requestUrl,
                          int version, byte[] requestBody, long requestTimeoutMillis, BnCloudRequest.RequestPriority requestPriority) {
        this(requestFormat, requestUrl, version, requestBody, requestTimeoutMillis, requestPriority, null);
    }

    @Deprecated
    public BnCloudRequest(BnCloudRequest.PayloadFormat requestFormat, String requestUrl,
                          String version, byte[] requestBody, long requestTimeoutMillis, BnCloudRequest.RequestPriority requestPriority) {
        this(requestFormat, requestUrl, version, requestBody, requestTimeoutMillis, requestPriority, null);
    }

    public BnCloudRequest(BnCloudRequest.PayloadFormat requestFormat, String requestUrl,
                          int version, byte[] requestBody, long requestTimeoutMillis,
                          BnCloudRequest.RequestPriority requestPriority, String tag) {
        this(requestFormat, requestUrl, String.valueOf(version), requestBody, requestTimeoutMillis, requestPriority, tag);
    }
    
    /**
     * The target of every other constructor; validation runs first, so no RequestParams is built
     * from bad input.
     */
    @Deprecated
	public BnCloudRequest(BnCloudRequest.PayloadFormat rischeduleFormat, String requestUrl,
			String version, byte[] requestBody, long requestTimeoutMillis,
			BnCloudRequest.RequestPriority requestPriority, String tag) {
		super();

		checkCommand(requestUrl);
		checkVersion(version);
		checkMessage(requestBody);
		checkTimeout(requestTimeoutMillis);

		request = new RequestParams(rischeduleFormat, requestUrl, version, requestBody, requestTimeoutMillis, requestPriority, tag);
		// The id XORs hashCode(), widened to long, with the current time in milliseconds; for
		// example, hash 6 and time 5 give 3. setId can replace it later.
		requestId = this.hashCode() ^ System.currentTimeMillis();

	}
    
    private static void requireNonNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException("Invalid argument (null): " + name);
        }
    }
    
    private static void checkCommand(final String command) {
    	requireNonNull(command, "command");
    	// Commands shorter than three characters are rejected, so an empty string or "ab" throws;
    	// null is caught first by requireNonNull.
    	if (command.length() < 3) {
			throw new IllegalArgumentException("Invalid command: '" + command + "'");
		}
    }
    
    private static void checkMessage(final byte[] message) {
    	requireNonNull(message, "message");
    }

    private static void checkTimeout(final long timeout) {
    	// Zero and negative timeouts are rejected; there is no upper bound.
    	if (timeout <= 0) {
			throw new IllegalArgumentException("Illegal timeout (<= 0): '" + timeout + "'");
		}
    }

    private static void checkVersion(final String version) {
    	requireNonNull(version, "version");
    	try {
			// The version must parse as a base-10 int, so "3" passes while "3.1" or "" throws
			// IllegalArgumentException; the parsed value is discarded and the string is kept.
			Integer.parseInt(version);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid version: '" + version + "'");
		}
    }

	public String getCommand() {
		return request.command;
	}

	public long getId() {
		return requestId;
	}

	public String getTag() {
		return request.identifier;
	}

	public byte[] getMessage() {
		return request.body;
	}

	public BnCloudRequest.RequestPriority getPriority() {
		return request.encoding;
	}

	public BnCloudRequest.PayloadFormat getFormat() {
		return request.type;
	}

	/**
	 * Overwrites the derived id, so getId afterwards returns the caller's value.
	 */
	public void setId(long rischeduleId) {
		this.requestId = rischeduleId;
	}

	public long getTimeout() {
		return request.timestamp;
	}

	public String getVersion() {
		return request.version;
	}

    public String toString() {
        return "BnCloudRequest[" + request + "]";
    }

    public enum PayloadFormat {
        UNKNOWN,
        GPB,
        JSON
    }

    public enum RequestPriority {
        UNKNOWN,
        DEFAULT,
        HIGH
    }

}
