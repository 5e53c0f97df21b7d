/*
 * Holds the options a player load is made with: the consumer id passed to the constructor, plus
 * settable environment, license type, user id, SDK version string and max-bandwidth flag.
 * ConfigurationDataRequest reads the environment to choose the base URL and passes the whole
 * object to the connection helper.
 */
package nl.zallevel.player.configuration;

public class KijkPlayerConfiguration {

	/*-----------------------------------------------------------------------------------------------
		data members
	-----------------------------------------------------------------------------------------------*/

	private String _consumerId;
	private String _sanomaUserId;
	/**
	 * Default reported until setSDKVersion replaces it.
	 */
	private String _sdkVersion = "1.10.6";

	/**
	 * Defaults apply until the setters are called: max bandwidth off, DEFAULT license and
	 * PRODUCTION environment.
	 */
	private boolean _useMaxBandwidth = false;
	private LicenseType _licenseType = LicenseType.DEFAULT;
	private Environment _environment = Environment.PRODUCTION;

	/*-----------------------------------------------------------------------------------------------
		constructors
	-----------------------------------------------------------------------------------------------*/

	public KijkPlayerConfiguration(final String consumerId) {
		this._consumerId = consumerId;
	}

	/*-----------------------------------------------------------------------------------------------
		enums
	-----------------------------------------------------------------------------------------------*/

	public enum Environment {
		PRODUCTION,
		ACCEPTANCE,
		TEST
	}

	public enum LicenseType {
		DEFAULT,
		TVOD
	}

	/*-----------------------------------------------------------------------------------------------
		public methods
	-----------------------------------------------------------------------------------------------*/

	public String getConsumerId() {
		return _consumerId;
	}

	public Environment getEnvironment() {
		return _environment;
	}

	public LicenseType getLicenseType() {
		return _licenseType;
	}

	public String getSDKVersion() {
		return _sdkVersion;
	}

	public String getSanomaUserId() {
		return _sanomaUserId;
	}

	/**
	 * Returns false when the license type is TVOD or has been set to null.
	 */
	public boolean isDefaultLicenseType() {
		return (_licenseType != null) && (_licenseType.equals(LicenseType.DEFAULT));
	}

	public void setEnvironment(final Environment environment) {
		_environment = environment;
	}

	public void setLicenseType(final LicenseType licenseType) {
		_licenseType = licenseType;
	}

	public void setSDKVersion(final String sdkVersion) {
		_sdkVersion = sdkVersion;
	}

	public void setSanomaUserId(final String sanomaUserId) {
		_sanomaUserId = sanomaUserId;
	}

	public void setUseMaxBandwidth(final boolean useMaxBandwidth) {
		_useMaxBandwidth = useMaxBandwidth;
	}

	public boolean useMaxBandwidth() {
		return _useMaxBandwidth;
	}

}
