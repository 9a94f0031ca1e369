/*
 * Keeps one shared open book and serves its entries. open picks a ResourceSource from what the
 * path names, unlocks an encrypted EPUB through the activity's license handling, and then opens
 * that source. The read methods delegate to the source, passing the document key only for
 * encrypted books. The path field works as the open flag: each read returns null while it or the
 * source is null, and every failing branch of open clears it. A reference count pairs each open
 * with a release.
 */
package reader2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.adept.epub.ActivationInfo;
import app.adept.epub.AdeptLicense;
import app.adept.epub.EpubFile;
import app.adept.epub.TextDirection;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;

import reader.theme.BitmapScaler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ContentReader {

	private static String TAG = "ContentReader";
	
	public static enum OpenStatus {
		
		SUCCESS,
		OPEN_FAILED,
		OPEN_FAILED_CENTRAL_DIRECTORY_NOT_FOUND,
		OPEN_FAILED_WRONG_CENTRAL_DIRECTORY_SIGNATURE,
		OPEN_FAILED_WRONG_LOCAL_HEADER_SIGNATURE,
		OPEN_FAILED_COMPRESSION_METHOD_MISMATCH,
		OPEN_FAILED_UNCOMPRESSION_FAILED,
		OPEN_FAILED_FILE_IS_NOT_OPENED,
		OPEN_FAILED_INVALID_HASH,
		OPEN_FAILED_FINGERPRINT,
		OPEN_FAILED_UNKNOWN,
		OPEN_FAILED_NO_LAST_FILE,
		DECRYPTION_FAILED,
		MISSING_LICENSE,
		EXCEPTION
	}
	private static ContentReader instance = new ContentReader();
	private byte[] key;
	private boolean isEncrypted;
	private boolean isInternal;
	private String path;
	private ResourceSource source;
	/**
	 * Status codes that a ResourceSource.open can return. They are final constants, so
	 * toOpenStatus can use them as case labels.
	 */
	private final int openFailed = 503000;
	private final int centralDirectoryNotFound = 503001;
	private final int wrongCentralDirectorySignature = 503002;
	private final int wrongLocalHeaderSignature = 503003;
	private final int compressionMethodMismatch = 503004;
	private final int uncompressionFailed = 503005;
	private final int fileNotOpened = 503006;
	private final int invalidHash = 503007;
	/**
	 * Counts open calls that have no matching release yet. open raises it even when it fails or
	 * the path is already open.
	 */
	private int refCount;

    private ContentReader()
    {
      refCount = 0;
    }
    
	/**
	 * 0 maps to SUCCESS and the eight codes 503000 to 503007 each map to their own value. Any
	 * other code, such as 503008 or a negative number, gives OPEN_FAILED_UNKNOWN.
	 */
	private OpenStatus toOpenStatus(int error) {
		switch (error) {
		case openFailed:
			return OpenStatus.OPEN_FAILED;
		case centralDirectoryNotFound:
			return OpenStatus.OPEN_FAILED_CENTRAL_DIRECTORY_NOT_FOUND;	
		case wrongCentralDirectorySignature:
			return OpenStatus.OPEN_FAILED_WRONG_CENTRAL_DIRECTORY_SIGNATURE;			
		case wrongLocalHeaderSignature:
			return OpenStatus.OPEN_FAILED_WRONG_LOCAL_HEADER_SIGNATURE;
		case compressionMethodMismatch:
	    	return OpenStatus.OPEN_FAILED_COMPRESSION_METHOD_MISMATCH;
		case uncompressionFailed:
			return OpenStatus.OPEN_FAILED_UNCOMPRESSION_FAILED;
		case fileNotOpened:
			return OpenStatus.OPEN_FAILED_FILE_IS_NOT_OPENED;
		case invalidHash:
			return OpenStatus.OPEN_FAILED_INVALID_HASH;
		case 0:
			return OpenStatus.SUCCESS;
		default:
			return OpenStatus.OPEN_FAILED_UNKNOWN;
		}
	}
    
	public static ContentReader getInstance()
    {
      return instance;
    }

	/**
	 * The source is closed only when the count reaches zero. For example, with refCount 2 the
	 * first release leaves the book open and the second closes it.
	 */
	public void release() {
		refCount--;
	    if(this.source != null && refCount == 0) {
	        source.close();
            this.source = null;
	    }
		// Clearing path whenever no source remains makes the read methods see no book. It also
		// makes a later open of the same path reopen it instead of taking the early return.
		if (this.source == null) {
			this.path = null;
		}
	}

	/**
	 * Decodes the entry as RGB_565 and shrinks it by a power of two chosen from how far it
	 * overflows the buffer. It then copies the pixels in and returns the new width and height. It
	 * returns null when nothing is open or when reading, decoding or scaling fails.
	 */
	public int[] fillImageBuffer(String path, ByteBuffer buffer) {
		if (source == null || this.path == null)
		  return null;
		byte[] tempBuffer = null;
    try {
        tempBuffer = readEntryBytes(path);
    } catch (Exception e) {
        Log.e(TAG, "fillImageBuffer error: " + e.getMessage());
        return null;
    }
    if (tempBuffer == null) {
    	Log.e(TAG, "fillImageBuffer error: tempBuffer == null");
    	return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    Bitmap image = BitmapFactory.decodeByteArray(tempBuffer, 0, tempBuffer.length, options);
    if (image == null) {
        return null;
    }
    int imageWidth = image.getWidth();
    int imageHeight = image.getHeight();
    int adjustedImageHeight;
    int adjustedImageWidth;
    int factor;
    double scaleFactor;
    
    // Compares the bytes the image needs, two per RGB_565 pixel with EpdUtils enabled too, with the
    // buffer size in bytes; the buffer must be backed by an array. Example: 1200x1600 over a
    // 1,000,000-byte buffer gives 3.84.
    scaleFactor = (double)(imageWidth * imageHeight * 2.0)/(double)buffer.array().length;
    // The factor divides both sides, so it cuts the byte count by its square: ratios up to 4, 16
    // and 64 pick 2, 4 and 8. The 3.84 example picks 2, giving 600x800 pixels and 960,000 bytes.
    if (scaleFactor > 1 &&  scaleFactor <= 4) {
        factor = 2;
    }
    else if (scaleFactor > 4 &&  scaleFactor <= 16) {
        factor = 4;
    }
    else if (scaleFactor > 16 &&  scaleFactor <= 64) {
        factor = 8;
    }
    else if (scaleFactor > 64) {
        factor = 16;
    }
    else {
        factor = 1;
    }

    adjustedImageHeight = imageHeight/factor;
    adjustedImageWidth = imageWidth/factor;
    // The width is made even by dropping one column; for example, 1201 becomes 1200.
    if (adjustedImageWidth % 2 == 1) {
        adjustedImageWidth -= 1; 
    }
    image =  BitmapScaler.scale(image,adjustedImageWidth, adjustedImageHeight);
    if (image == null) {
        return null;
    }
    // copyPixelsToBuffer advances the buffer position past the pixels it writes. The next line
    // moves it back so the caller reads from offset zero.
    image.copyPixelsToBuffer(buffer);
		buffer.position(0); //rewind
		return new int[] {image.getWidth(), image.getHeight()};
	}

	/**
	 * Wrapping gives an array-backed buffer over the caller's array, which the size check in
	 * fillImageBuffer needs.
	 */
	public int[] fillImageBufferFromBytes(String path, byte[] bytes) {
		if (source == null || this.path == null) {
			return null;
		}
		return fillImageBuffer(path, ByteBuffer.wrap(bytes));
	}

	/**
	 * Returns null while nothing is open. Otherwise it passes the document key only when open
	 * marked the book encrypted.
	 */
	public InputStream openInputStream(String path) throws IOException {
		if (source == null || this.path == null)
			return null;
		if (this.isEncrypted)
			return this.source.openStream(path, this.key);
		else
			return this.source.openStream(path, null);
	}

	public byte[] readEntryBytes(String path) throws IOException {
		if (source == null || this.path == null)
			return null;
		if (this.isEncrypted)
			return source.readBytes(path, this.key);
		else
			return source.readBytes(path, null);
	}

	public ResourceSource getSource() {
		return this.source;
	}

	public byte[] getKey() {
		return this.key;
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * What the list holds depends on the source: entry names for a zip, only the root folder for
	 * an unpacked or cached book, and null for an EPUB.
	 */
	public List<String> listEntries() {
		if (source == null || this.path == null)
			return null;
		return this.source.listEntries();
	}

	/**
	 * Falls back to left-to-right when there is no source; this method checks only the source, not
	 * path.
	 */
	public TextDirection getReadingDirection() {
		if (source == null) {
			return TextDirection.leftToRight;
		}	
		return this.source.getReadingDirection();
	}

	/**
	 * Reopening the path that is already open returns SUCCESS at once. Otherwise the old source is
	 * closed and a new one is chosen. A regular file whose pid matches the activity's profile name
	 * is read as a zip, and other files are read as EPUBs, with a license check when they are
	 * encrypted. Any other path is an http URL or an unpacked folder.
	 */
	public OpenStatus open(String path, String pid,
			DRPCommonActivity activity) throws IOException {
		boolean successOpening;
		boolean debug = DrpConstants.debugEnabled;
		if(debug) Log.i(TAG, " [DRP]        [ContentReader open] [fileName] " + path);
		this.refCount += 1;
		if (this.path != null && this.path.equals(path)) {
			return OpenStatus.SUCCESS;
		}
		this.isInternal = false;
		this.isEncrypted = false;
		this.key = null;
		// path is set here because source.open below reads this.path. Each failure branch clears
		// it again.
		this.path = path;
		if (this.source != null) {
			this.source.close();
			this.source = null;
		}
		if (new File(path).isFile()) {
			if(debug) Log.d(TAG, "  [DRP]       [open zip source] ");
			if (pid.equals(activity.getProfileName())) {
				this.isInternal = true;
				this.source = new ZipResources();
			} else {
				EpubFile epubFile = new EpubFile(path);
				if (!epubFile.hasEncryption()) {
					this.source = new EpubDrpResources(epubFile);
				} else {
					this.isEncrypted = true;
					AdeptLicense adeptLicense = epubFile.getRights();
					if (adeptLicense != null) {
						boolean isEqual = false;
						byte[] goodData = null;
						try {
							if (false) {
								// getBookData() can throw this without declaring it
								throw (NoSuchAlgorithmException) null;
							}
							goodData = activity.getBookData();
						} catch (NoSuchAlgorithmException e) {
							this.path = null;
							return OpenStatus.OPEN_FAILED_FINGERPRINT;
						}
						// When there is no activation info, or its pass hash differs from the
						// license's, the activity's handleInputEvent decides whether the book
						// opens. A matching hash opens it without asking.
						ActivationInfo activationInfo = ActivationInfo.load(
								goodData, activity.getActivationLocation());
						successOpening = false;
						if (activationInfo == null) {
							successOpening = activity.handleInputEvent(adeptLicense);
						} else {
							isEqual = activationInfo.hasMatchingPassHash(adeptLicense);
						      if (!isEqual) {
						    	  successOpening = activity.handleInputEvent(adeptLicense);
						      } else {
						    	  successOpening = true; // success - same
						      }
						}
						if (!successOpening) {
							this.path = null;
							return OpenStatus.DECRYPTION_FAILED;
						}
						this.key = adeptLicense.getDocKey();
						this.source = new EpubDrpResources(epubFile);
					}
					else {
						if (debug) Log.e(TAG, " [DRP]        [Cloud Service : No license found in this encrypted DRP] ");
						this.path = null;
						return OpenStatus.MISSING_LICENSE;
					}
				}
			}
		} else {
			if(debug)Log.d(TAG, " [DRP]        [open unzipped source] ");
			// Any path that is not a file and starts with http, https included, goes to the HTTP
			// cache source.
			if (path.startsWith("http")) {
				this.source = new HttpResources();
			} else 
			    {
			        this.source = new UnzippedResources();
			}
		}
		// A non-zero code from the source also clears path, so a failed open leaves no book
		// readable.
		if (this.source != null)  {
			int status = this.source.open(this.path);
			if (status != 0) {
				this.path = null;
			}
			return toOpenStatus(status);
		} else {
			this.path = null;
		}
		return OpenStatus.OPEN_FAILED_UNKNOWN;
	}

}
