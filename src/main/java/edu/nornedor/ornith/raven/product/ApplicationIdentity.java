package edu.nornedor.ornith.raven.product;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

/**
 * What an application is: version, product, icon and web address.
 */
public abstract class ApplicationIdentity {

    /** @return the version */
    public abstract Runtime.Version getVersion();

    /** @return the product */
    public abstract Product getProduct();

    /** @return the application icon */
    public abstract Image getAppIcon();

    /** @return the address of the maker's web page */
    public abstract String getURLString();

    /** @return a version string {@link Runtime.Version#parse} accepts, trailing zero numbers dropped */
    public static String buildVersion(String feature, String interim, String update, String pre, String build,
                                      String opt) {
        List<String> numbers = new ArrayList<>(List.of(feature, interim, update));
        numbers.replaceAll(n -> n.isEmpty() ? "0" : n);
        while (numbers.size() > 1 && numbers.get(numbers.size() - 1).equals("0")) {
            numbers.remove(numbers.size() - 1);
        }
        String version = String.join(".", numbers) + (pre.isEmpty() ? "" : "-" + pre)
                + (build.isEmpty() ? "" : "+" + build);
        return opt.isEmpty() ? version : version + (pre.isEmpty() && build.isEmpty() ? "+-" : "-") + opt;
    }
}
