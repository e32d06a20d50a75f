/*
 * Orders NetRecords by their NetResult start time, earliest first, for sorting before upload.
 */
package welvilio.netcollect;

import java.util.Comparator;

import welvilio.record.NetRecord;

final class StartTimeComparator implements Comparator {
	
	/**
	 * The collector argument is accepted and ignored.
	 */
	StartTimeComparator(NetResultCollector collector) {}
	@Override
	public final int compare(Object first, Object second) {
		NetRecord record1 = (NetRecord)first;
		NetRecord record2 = (NetRecord)second;

		// Explicit comparison keeps the result within -1..1 whatever the size of the long
		// timestamps.
		if (record1.getNetResult().getStartTimeUs() > record2.getNetResult().getStartTimeUs()) {
			return 1;
		} else if (record1.getNetResult().getStartTimeUs() == record2.getNetResult().getStartTimeUs()){
			return 0;
		} else {
			return -1;
		}
	}
}
