package edu.nornedor.ornith.raven.product;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.image.Image;

/** What an application is: version, product, icon and web address. */
public abstract class ApplicationIdentity {
    /** The version. */
    public abstract Runtime.Version getVersion();

    /** The product. */
    public abstract Product getProduct();

    /** The application icon. */
    public abstract Image getAppIcon();

    /** The address of the maker's web page. */
    public abstract String getURLString();

    /** A version string {@link Runtime.Version#parse} accepts, trailing zero numbers dropped. */
    public static String buildVersion(String feature, String interim, String update, String pre, String build,
                                      String opt) {
        String version = Stream.of(feature, interim, update).map(n -> n.isEmpty() ? "0" : n)
                .collect(Collectors.joining(".")).replaceFirst("(\\.0)+$", "")
                + (pre.isEmpty() ? "" : "-" + pre) + (build.isEmpty() ? "" : "+" + build);
        return opt.isEmpty() ? version : version + (pre.isEmpty() && build.isEmpty() ? "+-" : "-") + opt;
    }
}
