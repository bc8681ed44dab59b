/*
 * Stand-in for the download server (203.0.113.75:8080/download/...): serves the files of the
 * folder stubs/files (system property stubs.files) with Content-Length, to GET and to a POST with
 * an empty body, as the app's connections send it.
 */
package com.dalretra.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class DownloadServer {
	public File folder = new File(System.getProperty("stubs.files", "stubs/files"));

	/** The bytes served under name, as the tests compare them with the saved file. */
	public byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(folder, name).toPath());
	}

	Stubs.Response handle(Stubs.Request req) {
		String name = req.path.substring(req.path.lastIndexOf('/') + 1);
		File f = new File(folder, name);
		if (!req.path.startsWith("/download/") || !f.isFile()) {
			return Stubs.Response.text(404, "text/plain", "not found", "UTF-8");
		}
		try {
			return new Stubs.Response(200, "application/vnd.android.package-archive", file(name));
		} catch (IOException e) {
			return Stubs.Response.text(500, "text/plain", e.toString(), "UTF-8");
		}
	}
}
