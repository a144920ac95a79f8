/*
 * Holds one page of device records plus its paging counters; hasNext and nextIndex decide whether
 * the manager requests another page and where that page starts.
 */
package fendevex.battery;

import java.util.List;

public class BatteryChargeRecordResponseWrap {
    public String mac;
    public int total;//总共记录数
    public int recordSize;//已获取总记录数
    public int index;//当前最小索引
    public List<BatteryChargeRecord> recordList;

    /**
     * A null recordList ends paging regardless of the counter values.
     */
    public boolean hasNext(){
        if(recordList==null){
            return false;
        }
        return index + recordSize < total;
    }

    /**
     * Returns -1 when there is no next page; the manager only calls this method after hasNext
     * returns true.
     */
    public int nextIndex(){
        if(hasNext()){
            return index + recordSize;
        }else{
            return -1;
        }
    }

    @Override
    public String toString() {
        return "BatteryChargeRecordWrap{" +
                "total=" + total +
                ", recordList=" + recordList +
                '}';
    }


}
