/*
 * Supplies the stamp data for a status, a sub directory and a user.
 */
package Snow;

public interface CustomStampDataRetriever {
    public CustomStampData getStampData(String status, String sub_dir, String user);
}
