/*
 * Holder pairing a FeatureRegistry with a Feature; both are set once at construction and only read
 * afterwards.
 */
package app.eldanex.gui;

import app.utils.Feature;
import app.utils.FeatureRegistry;

class FeatureHolder {
	
	public FeatureHolder (final FeatureRegistry provider, final Feature feature) {
		this.provider = provider;
		this.appFeature = feature;
	}

	public FeatureRegistry getProvider () {
		return provider;
	}

	public Feature getAppFeature () {
		return appFeature;
	}

	private final Feature appFeature;
	private final FeatureRegistry provider;

}
