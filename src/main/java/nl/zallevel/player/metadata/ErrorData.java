/*
 * Mutable holder for one error entry as ErrorDataRequest parses it from JSON; all six fields are
 * strings and stay null until set.
 */
package nl.zallevel.player.metadata;

public class ErrorData
{
	private String _category;

	private String _code;

	private String _error;

	private String _message;

	private String _origin;

	private String _url;

	public String getCategory()
	{
		return _category;
	}

	/**
	 * The parser fills code and message with getString, so they are present on any parsed
	 * instance, while the other four may be empty.
	 */
	public String getCode()
	{
		return _code;
	}

	public String getError()
	{
		return _error;
	}

	public String getMessage()
	{
		return _message;
	}

	public String getOrigin()
	{
		return _origin;
	}

	public String getURL()
	{
		return _url;
	}

	public void setCategory(String category)
	{
		_category = category;
	}

	public void setCode(String code)
	{
		_code = code;
	}

	public void setError(String error)
	{
		_error = error;
	}

	public void setMessage(String message)
	{
		_message = message;
	}

	public void setOrigin(String origin)
	{
		_origin = origin;
	}

	public void setURL(String url)
	{
		_url = url;
	}
}
