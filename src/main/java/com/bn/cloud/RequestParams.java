/*
 * Holds the data needed to build a BnCloudRequest as public fields. RequestParcel fills these
 * fields one at a time while reading a parcel, then passes them to the request constructor.
 */
package com.bn.cloud;

/** A helper class to separate the data required to instantiate a request from its
 * publicly visible structure.
 * 
 */
class RequestParams {
	public BnCloudRequest.PayloadFormat type;
	public String command;
	public String version;
	public BnCloudRequest.RequestPriority encoding;
	public byte[] body;
	public long timestamp;
	public String identifier;
	
	/**
	 * Leaves every field at its default (null, or 0 for timestamp) so callers can assign the
	 * fields directly.
	 */
	public RequestParams(){
	}
	
	/**
	 * Delegates to the full constructor with a null identifier.
	 */
	public RequestParams(BnCloudRequest.PayloadFormat type, String command, String version, 
			byte[] body, long timestamp, BnCloudRequest.RequestPriority encoding){
		this(type, command, version, body, timestamp, encoding, null);
	}
	
	public RequestParams(BnCloudRequest.PayloadFormat type, String command, String version, 
			byte[] body, long timestamp, BnCloudRequest.RequestPriority encoding, String identifier){		
		this.type = type;
		this.command = command;
		this.version = version;
		this.body = body;
		this.timestamp = timestamp;
		this.encoding = encoding;
		this.identifier = identifier;
	}
	
	public String toString(){
		StringBuilder b = new StringBuilder();
		// Appends the length of the body rather than its bytes, so body must be non-null here.
		b.append(type).append(", ").append(command).append(", ").append(version).append(", ").append(body.length);
		b.append(", ").append(timestamp).append(", ").append(encoding).append(", ").append(identifier);
		return b.toString();
	}
}
