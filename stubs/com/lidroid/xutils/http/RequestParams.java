package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2 RequestParams: the form fields of a request, in the order they were
 * added. A File part makes the request multipart/form-data, otherwise the fields are sent
 * form-urlencoded in UTF-8. A null value is sent as the bare name.
 */
public class RequestParams {

	final List<String[]> bodyParams = new ArrayList<String[]>();
	final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}
}
