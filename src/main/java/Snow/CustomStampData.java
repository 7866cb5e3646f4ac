/*
 * Holds one stamp's properties as a Hashtable keyed by the KEY_ constants, with a status that
 * picks its description. Label and description lists are static and shared by all instances, and
 * setStampLabels replaces both together. getAsBytes writes a stamp with Java serialization.
 * readFromBytes reads those bytes back, or else treats the bytes as comma separated key and value
 * text. Pixel size is the fixed size in inches times a dpi.
 */
package Snow;

import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class CustomStampData extends java.util.Hashtable implements java.io.Serializable {
    public static final String KEY_LABELS = "LABELS";
    public static final String KEY_DESCRIPTIONS = "DESCRIPTIONS";

    public static final String STAMP_UNDEFINED = "UNDEFINED";

    private static final java.text.SimpleDateFormat dateFormat =
        new java.text.SimpleDateFormat("MM/dd/yy");

    public static String[] gDynamicStampLabels =
        {
            "For Information",
            "Accepted",
            "Accepted as Noted",
            "Accepted for Civil and Piping IFC",
            "Accepted as Certified",
            "Revise and Resubmit"
        };
    /**
     * Maps each label to its description; it stays null until setStampLabels runs.
     */
    private static Hashtable stampDescriptions = null;
    private Hashtable descriptions;
    public String status;

    private int dpi;

    public static final double width_inches = 4.0;
    public static final double height_inches = 2.2;

    public static final String KEY_COMPANY_NAME = "COMPANY_NAME";
    public static final String KEY_PROJECT_NAME = "PROJECT_NAME";
    public static final String KEY_JOB_NO = "JOB_NO";
    public static final String KEY_ISSUE = "ISSUE";
    public static final String KEY_SSW = "SSW";
    public static final String KEY_ENGINEER = "ENGINEER";
    public static final String KEY_VARIABLE1 = "VARIABLE1";
    public static final String KEY_VARIABLE2 = "VARIABLE2";

    public static final String KEY_PROJECT_NAME_LABEL = "PROJECT_NAME_LABEL";
    public static final String KEY_JOB_NO_LABEL = "JOB_NO_LABEL";
    public static final String KEY_ISSUE_LABEL = "ISSUE_LABEL";
    public static final String KEY_SSW_LABEL = "SSW_LABEL";
    public static final String KEY_ENGINEER_LABEL = "ENGINEER_LABEL";
    public static final String KEY_VARIABLE1_LABEL = "VARIABLE1_LABEL";
    public static final String KEY_VARIABLE2_LABEL = "VARIABLE2_LABEL";

    public static final String KEY_DISCLAIMER = "DISCLAIMER";

    public CustomStampData()
    {}

    public CustomStampData(String status)
    {
        this.status = status;
    }

    //Replaces the stamp labels and their descriptions with the ones in the given table.
    public static void setStampLabels(Hashtable stampData)
    {
        if(stampData == null)  return;
        String[] labels = (String[]) stampData.get(KEY_LABELS);
        String[] descriptions = (String[]) stampData.get(KEY_DESCRIPTIONS);
        Hashtable newDescriptions = new Hashtable();
        // Labels and descriptions are paired by index, so the descriptions array must be at least
        // as long as the labels array; a missing array ends in an exception.
        for (int i = 0; i < labels.length; i++)
            newDescriptions.put(labels[i], descriptions[i]);
        gDynamicStampLabels = labels;
        stampDescriptions = newDescriptions;
    }

    public int getDPI()
    {
        return dpi;
    }
    
    public void setDPI(int dpi)
    {
        this.dpi = dpi;
    }

    //Returns the stamp written by getAsBytes; other bytes are read as comma separated stamp label
    //data, which is applied, and a new empty stamp object is returned
    public static CustomStampData readFromBytes(byte[] b)
    {
        CustomStampData customStampData = new CustomStampData();
        try
        {
        // Bytes that start with 0xAC 0xED carry the Java object stream header, so they are read as
        // a serialized stamp.
        if (b.length > 1 && (b[0] & 0xff) == 0xAC && (b[1] & 0xff) == 0xED)
        {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
            // The filter admits only the listed classes and java.lang types; the trailing !*
            // rejects every other class in the stream.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("Snow.CustomStampData;java.util.Hashtable;java.util.Map$Entry;java.lang.*;!*"));
            return (CustomStampData) ois.readObject();
        }

        String str = new String(b);

        String[] strArray = str.split(",");	

        //if we dont have anything in the string no need to read into the HT
        if (null != strArray && 0 < strArray.length)
        {
            Hashtable ht = new Hashtable();
            // Items are taken in pairs, each key paired with a one element array holding the next
            // item, and an odd trailing item is dropped. For example, LABELS,A,DESCRIPTIONS,B
            // gives labels {A} and descriptions {B}.
            for (int i = 0, j = 0; i < strArray.length / 2; i++)
            {
                ht.put(strArray[j], new String[] { strArray[j + 1] });
                j += 2;
            }

            CustomStampData.setStampLabels(ht);
        }
        }
        catch(Exception e)
        {
        }

        // Any failure, including text without LABELS and DESCRIPTIONS entries, ends here and
        // yields a new empty stamp.
        return customStampData;
    }

    public int getWidth(int dpi)
    {
        // The result truncates toward zero: at 96 dpi the width is 384, and the height is 211 from
        // 211.2.
        return (int) (width_inches * dpi);
    }

    public int getHeight(int dpi)
    {
        return (int) (height_inches * dpi);
    }

    public byte[] getAsBytes()
    {
        byte[] b = null;
        //fall back to the shared stamp descriptions
        if (descriptions == null)
            descriptions = stampDescriptions;

        // Static fields are not serialized, so the copy above is what carries the descriptions;
        // table entries, status and dpi are written too, and null is returned if writing fails.
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.flush();
            b = bos.toByteArray();
        }
        catch (Exception e)
        {
        }
        return b;
    }

    public static CustomStampData getCSDInstance(String status, Container c, int dpi, String sub_dir, CustomStampDataRetriever retriever, String user)
    {
        // The retriever must return a stamp; its dpi is then set from the argument.
        CustomStampData customStampData = retriever.getStampData(status, sub_dir, user);
        customStampData.setDPI(dpi);
        return customStampData;
    }

    public String getDescription()
    {
        // descriptions is set only by getAsBytes or by deserialization, so it is null on a fresh
        // instance.
        return (String) descriptions.get(status);
    }

    public String getString(String property)
    {
        // A missing property reads as an empty string; a value that is not a String throws
        // ClassCastException.
        String value = (String) get(property);
        if (value == null)
            return "";
        return value;
    }
}
