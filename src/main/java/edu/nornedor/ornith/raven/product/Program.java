package edu.nornedor.ornith.raven.product;

/** The programs a product can be. */
public enum Program {
    RAVENLTSA
}
