package net.lorrinex.droidlauncher.remote;

public interface Converter {

	Converter DEFAULT = new DefaultConverter();

	// Creates a StartupComponent while the interface is being initialized.
	boolean begun = begin();

	/**
	 * Always returns true; the StartupComponent it builds is not kept.
	 */
	static boolean begin() {
		new StartupComponent(null, 1, null);
		return true;
	}

	ConversionResult convert(ConversionSource source, ConversionOptions options);

}
