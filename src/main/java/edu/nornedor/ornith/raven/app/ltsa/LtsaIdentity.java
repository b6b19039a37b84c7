/*
 * Supplies the application's identity: a version string built once, when the class loads, from a
 * version.properties resource beside this class, plus a product record, icon and site address.
 * getVersion turns that string into a Runtime.Version on each call.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.ApplicationIdentity;
import edu.nornedor.ornith.raven.product.Product;
import edu.nornedor.ornith.raven.product.Program;
import edu.nornedor.raven.core.ui.RavenIcons;

import java.io.InputStream;
import java.util.Properties;

import javafx.scene.image.Image;

/**
 * Identity of Expedition.
 */
public class LtsaIdentity extends ApplicationIdentity {

    /**
     * Six version parts, trimmed, then combined into version by ApplicationIdentity.buildVersion.
     */
    private static final String FEATURE;
    private static final String INTERIM;
    private static final String UPDATE;
    private static final String PRE;
    private static final String BUILD;
    private static final String OPT;

    public static final String version;
    Product ravenLTSA;

    static {
        // Any failure here, such as a missing resource or an absent key (getProperty gives null,
        // so trim throws), is rethrown as a RuntimeException, so the class fails to load instead
        // of leaving the finals unset.
        try (InputStream in = LtsaIdentity.class.getResourceAsStream("version.properties")) {
            // Initialize version string
            final Properties versionProperties = new Properties();
            versionProperties.load(in);

            FEATURE = versionProperties.getProperty("feature").trim();
            INTERIM = versionProperties.getProperty("interim").trim();
            UPDATE = versionProperties.getProperty("update").trim();
            PRE = versionProperties.getProperty("pre").trim();
            BUILD = versionProperties.getProperty("build").trim();
            OPT = versionProperties.getProperty("opt").trim();

            version = ApplicationIdentity.buildVersion(FEATURE, INTERIM, UPDATE, PRE, BUILD, OPT);
        } catch (Exception e) {
            System.err.println("Error building version string. " + e.getMessage());
            throw new RuntimeException("Error building version string.");
        }
    }

    public LtsaIdentity() {
        ravenLTSA = new Product(
                "Raven Expedition",
                Program.RAVENLTSA
        );
    }

    /**
     * Parses on every call; Runtime.Version.parse throws IllegalArgumentException if version is
     * not a valid version string.
     */
    @Override
    public Runtime.Version getVersion() {
        return Runtime.Version.parse(version);
    }

    @Override
    public Product getProduct() {
        return ravenLTSA;
    }

    @Override
    public Image getAppIcon() {
        return RavenIcons.getBlue();
    }

    @Override
    public String getURLString() {
        return "https://www.product-site.example/";
    }
}
