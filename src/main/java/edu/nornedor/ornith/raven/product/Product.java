package edu.nornedor.ornith.raven.product;

/** A product: the name shown to users and the program it is. */
public record Product(String appName, Program program) {
    /** The name shown to users. */
    public String getAppName() {
        return appName;
    }
}
