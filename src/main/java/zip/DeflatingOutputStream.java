/*
 * Compresses zip entries with java.util.zip.Deflater and passes the output to the zip4j cipher
 * stream. The Deflater is built in its default zlib-wrapped mode, so drainDeflater drops the
 * two-byte header and four-byte trailer, leaving raw deflate data. Calls go putNextEntry, which
 * resets the deflater and sets its level, then write, then finish, which flushes the rest. Entries
 * not using deflate go straight to the superclass.
 */
package zip;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.CipherOutputStream;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public abstract class DeflatingOutputStream extends CipherOutputStream {

	protected Deflater deflater;
	private byte[] buffer;
	/**
	 * True once the current entry's header bytes have been dropped. Cleared in finish so the next
	 * entry's header is dropped too.
	 */
	private boolean headerWritten;

	public DeflatingOutputStream(OutputStream outputStream,
			ZipModel defaultOptions) {

		super(outputStream, defaultOptions);
		buffer = new byte[4096];
		deflater = new Deflater();
		headerWritten = false;
	}

	/**
	 * Writes the deflater's pending output, leaving out the two leading
	 * header bytes and the four trailing checksum bytes.
	 *
	 * @throws IOException
	 */
	private void drainDeflater() throws IOException {
		Deflater activeDeflater = this.deflater;
		byte[] buf = this.buffer;
		int length = buf.length;
		int bytesWritten = activeDeflater.deflate(buf, 0, length);
		if (bytesWritten > 0) {
			if (!this.deflater.finished()) {
				if (!this.headerWritten) {
					super.write(buffer, 2, bytesWritten - 2);
					this.headerWritten = true;
				} else
					super.write(buffer, 0, bytesWritten);
			} else {
				switch (bytesWritten) {
				case 0:
				case 1:
				case 2:
				case 3:
					// The final chunk holds only part of the trailer, so the rest went out
					// earlier. A 1-byte chunk means 3 trailer bytes were written, and the
					// compressed size is reduced by 3.
					decrementCompressedFileSize(4 - bytesWritten);
					break;
				case 4:
					// do nothing
					// (just trim down header before finish)
					break;
				default:
					if (!headerWritten) {
						// The whole stream came in one final chunk. For 20 bytes, offset 2 and
						// length 14 drop both the header and the trailer.
						super.write(buffer, 2, bytesWritten - 4 - 2);
						this.headerWritten = true;
					} else
						super.write(buffer, 0, bytesWritten - 4);
					break;
				}
			}
		}
	}

	@Override
	public void closeEntry() throws IOException, ZipException {
		super.closeEntry();
	}

	@Override
	public void finish() throws IOException, ZipException {

		if (zipParameters.getCompressionMethod() == Zip4jConstants.COMP_DEFLATE) {
			if (!deflater.finished()) {
				// - finish current deflate operation
				deflater.finish();
				// drain all out data
				while (!deflater.finished()) {
					drainDeflater();
				}
			}
			headerWritten = false;
		}
		super.finish();
	}

	@Override
	public void putNextEntry(File entryFile, ZipParameters parameters) {
		try {
			super.putNextEntry(entryFile, parameters);
			if (parameters.getCompressionMethod() == Zip4jConstants.COMP_DEFLATE) {
				// reset deflater
				this.deflater.reset();
				// set compression level
				if ((parameters.getCompressionLevel() >= 0 && parameters.getCompressionLevel() <= 9)
						|| parameters.getCompressionLevel() == Deflater.DEFAULT_COMPRESSION)
					this.deflater.setLevel(parameters.getCompressionLevel());
				else
					throw new ZipException(
							"invalid compression level for deflater. compression level should be in the range of 0-9");
			}
		} catch (Throwable throwable) {
			// rethrow lets the checked ZipException or IOException escape, unchanged and
			// unwrapped, from a method that declares none.
			throw rethrow(throwable);

		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T {
		throw (T) t;
	}

	@Override
	public void write(byte[] buf, int offset, int len) throws IOException {
		if (zipParameters.getCompressionMethod() == Zip4jConstants.COMP_DEFLATE) {
			deflater.setInput(buf, offset, len);
			// Drains until the deflater has taken all of this input.
			while (!deflater.needsInput()) {
				drainDeflater();
			}
		} else
			super.write(buf, offset, len);
	}
}
