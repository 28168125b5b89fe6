/*
 * Stand-in for the mobile backend's query (the SDK is not served): one equality condition over the
 * installations kept in memory.
 */
package com.nifty.cloud.mb;

public class NCMBQuery<T> {
	private String mKey = null;
	private Object mValue = null;

	public void whereEqualTo(String key, Object value) {
		mKey = key;
		mValue = value;
	}

	@SuppressWarnings("unchecked")
	public T getFirst() throws NCMBException {
		NCMBInstallation found = NCMBInstallation.findFirst(mKey, mValue);
		if (found == null) {
			throw new NCMBException("E404001", "No data available");
		}
		return (T)found;
	}
}
