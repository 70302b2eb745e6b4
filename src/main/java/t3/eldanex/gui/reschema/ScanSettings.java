/*
 * Mutable scan configuration made of a change mode and a document count. It defaults to QUICK and
 * 200, and it round-trips through a plain Map.
 */
package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;

public class ScanSettings
{
    private ChangeMode scanMode;
    private int numDocsToScan;

    public ScanSettings()
    {
        scanMode = ChangeMode.QUICK;
        numDocsToScan = 200;
    }

    private ScanSettings(ChangeMode scanMode, int numDocsToScan)
    {
        this.scanMode = scanMode;
        this.numDocsToScan = numDocsToScan;
    }

    public ChangeMode getScanMode()
    {
        return scanMode;
    }

    public int getNumDocsToScan()
    {
        return numDocsToScan;
    }

    public void setScanMode(ChangeMode scanMode)
    {
        this.scanMode = scanMode;
    }

    public void setNumDocsToScan(int numDocsToScan)
    {
        this.numDocsToScan = numDocsToScan;
    }

    public Map toMap()
    {
        Map map = new HashMap();
        // The mode is stored by enum name so fromMap can restore it with valueOf. The count is
        // boxed as an Integer.
        map.put("scanMode", scanMode.name());
        map.put("numDocsToScan", numDocsToScan);
        return map;
    }

    public static ScanSettings fromMap(Map map)
    {
        // Both keys must be present. valueOf rejects a missing or unknown name, and a missing
        // count fails to unbox.
        ChangeMode mode = ChangeMode.valueOf((String)map.get("scanMode"));
        int count = (Integer)map.get("numDocsToScan");
        return new ScanSettings(mode, count);
    }
}
