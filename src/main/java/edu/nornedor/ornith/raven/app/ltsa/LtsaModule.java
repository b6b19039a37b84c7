/*
 * Binds ApplicationIdentity to LtsaIdentity in Guice, so anything injected with the identity, such
 * as Application, gets an LtsaIdentity.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import com.google.inject.AbstractModule;

import edu.nornedor.ornith.raven.product.ApplicationIdentity;

/** Guice bindings of Expedition. */
public class LtsaModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApplicationIdentity.class).to(LtsaIdentity.class);
    }
}
