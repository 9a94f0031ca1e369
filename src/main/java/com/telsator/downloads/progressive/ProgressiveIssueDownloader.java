package com.telsator.downloads.progressive;

import app.support.FileUtils2;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.IssueFileDownloadPriority;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.downloads.managers.DownloadErrorCode;
import com.telsator.downloads.queue.DownloadQueueInterface;
import com.telsator.downloads.queue.Priority;
import com.telsator.reader.FlipViewer;
import com.telsator.util.WeakSet;
import com.telsator.util.ZipExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Downloads one issue article by article. files.plist comes first, then article 0 (magazine.xml),
 * then the initial load is unzipped, then the remaining articles. Per-file progress is tracked
 * through ArticleProgress.
 */
public final class ProgressiveIssueDownloader implements DownloadListener, ProgressiveIssueDownloadInterface {

	public static final String SEPARATOR = File.separator;
	
	/**
	 * Root issue folder
	 */
	final String issueDirectory;
	
	/**
	 * List of articles which have been downloaded completely. 
	 */
	private List<Integer> completedArticles;
    
    /**
     * Total size of files in the issue. Cached.
     */
    private long issueSizeCache; 
    
    /**
     * Running byte total for the whole issue. ArticleProgress.updateProgress adds deltas to it,
     * and markComplete adds the rest of a file's size.
     */
    long issueDownloadedSize;

	/**
     * Contains the total sizes of individual articles in issues.
     */
    private Map<Integer, Long> articleSizeCache; 
    
    /**
     * Total sizes of articles which have been downloaded.
     */
    Map<Integer, Long> articleDownloadedSizes;
    
    /**
     * The root url on the server from where to download the files.
     */
    private String serverRoot;
    
    /**
     * The authentication key to pass while querying the files from the server.
     */
    private String serverKey;
    
    /**
     * List of files which have failed downloading during current download session.
     */
    private List<DownloadItem> failedFiles;
    
    /**
     * Listeners are held weakly. Every notification loops over a toSet() snapshot.
     */
    WeakSet<ProgressiveIssueDownloadListener> listeners;
    
    private final DownloadQueueInterface downloadManager;
    
    /**
     * Contains progress for each of the issue files. Used for both tracking downloaded size per article basis
     * and also determining if a file has been downloaded at all.
     */
    private Map<DownloadItem,ArticleProgress> fileProgress;
    
    /**
     * Contains a mapping of article ids to the files belonging to it. 
     * Follows the structure of the files.plist. Null until files.plist is parsed.
     */
    private Map<Integer, Collection<DownloadItem>> filesByArticle;
    
    /**
     * List of all article ids downloaded from the issue. It is read from magazine.xml.
     * Null until magazine.xml is parsed.
     */
    private List<Integer> articleIds;
    
     
    /**
     * Current state of the downloader.
     */
    DownloadState downloadState;
    
    /**
     * Current state of unzipping.
     */
    UnzipState unzipState;
    
    /**
     * Keeps track of active downloads. Maps download information to the files they're for.
     * Used for cancellation, getting article being downloaded or updating progress.
     */
    Map<DownloadInformation,DownloadItem> activeDownloads;
    
    /**
     * Keeps track of priorities for currently downloading and futures articles.  
     */
    private Map<Integer, Priority> articlePriorities;
 
    /**
     * Keeps reference of the linked unzipper.
     */
    ZipExtractor unzipper;
 
    /**
     * Loads the file list (files.plist) and checks the state of download (whether any files have been downloaded or not).
     * Detects an already unzipped initial load. Initializes the issue state.
     * @return null in case of success, otherwise the error from plist parsing
     */
    private DownloadError loadIssueState() {
		// check whether there has been any downloads at all:
		// look for files.plist 
		
		if (this.fileExists("files.plist")) {
			// there are downloads so far, look for the state in plists
			
			// read files list
			if (filesByArticle == null) {
				// readFilesPlist returns null both when parsing fails and when validation rejects
				// the list.
				filesByArticle = readFilesPlist();
				
				if (filesByArticle == null) {
					// parsing failed, return error
					return new DownloadError(FileErrorCode.CORRUPT_FILES_PLIST, "files.plist");
				}
			}
			
			// look for unzipped initial load first
			if (fileExists(".initialloadunzipped") && !fileExists("initialload.zip")) {
				// check the files plist file for initial load
				for (DownloadItem ie : filesByArticle.get(0)) {
					// Renaming the entry to the marker name makes the fileExists check below
					// succeed, so the unzipped initial load counts as downloaded.
					if (ie.getPath().equals("initialload.zip")) {
						// mark it as unzipped
						ie.setFilename(".initialloadunzipped");
						unzipState = UnzipState.COMPLETED;
						break;
					}
				}
			}
			
			// build article sizes cache (needed for percentage calculations) and check which ones have been already downloaded/complete
			for (Entry<Integer, Collection<DownloadItem>> es : filesByArticle.entrySet()) {
				int aid = es.getKey();

				// The entry must exist before markComplete runs, because
				// ArticleProgress.updateProgress adds to the stored value instead of inserting
				// one.
				articleDownloadedSizes.put(aid, (long) 0);
				
				boolean completeArticle = true;
				for (DownloadItem ie : es.getValue()) {
					// An existing progress object is reused, so one file never gets two trackers.
					ArticleProgress progress = fileProgress.get(ie);
					if (progress == null) {
						progress = new ArticleProgress(this, ie.getFileSize(), ie.getStoryId());
						fileProgress.put(ie, progress);
					}
					
					// Presence on disk is the only completion test here; the file size is not
					// checked.
					if (fileExists(ie.getPath())) {
						progress.markComplete();
					} else {
						completeArticle = false;
					}
				}
				
				if (completeArticle) {
					completedArticles.add(aid);
				}
			}
			
			// article ids can only be read once article 0 (magazine.xml) has been downloaded
			if (isArticleDownloaded(0)) {
				// read the article ids
				articleIds = readArticleIds();
				
				// move articles which have no resources to complete for easier handling
				if (articleIds != null) {
					moveEmptyArticles();
				}
			}
		}
		
		// no errors
		return null;
    }
    
	/**
	 * List of articles which have no resources (they're empty) are moved from all downloads
	 * to complete articles list.
	 */
	private void moveEmptyArticles() {
		// we use temporary collections to allow for removal during traversal
		final List<Integer> tempArticles = new ArrayList<Integer>(articleIds);
		
		// for each article id in downloaded files list (possibly unzipped), if we don't find any resources
		// belonging to it, it means that it's an article without any resources.
		for (Integer id : tempArticles) {
			// An id from magazine.xml with no files.plist entry has nothing to download. It gets
			// an empty list so the id lookups that throw on unknown ids accept it.
			if (!filesByArticle.containsKey(id)) {
				articleIds.remove(id);
				completedArticles.add(id);
				filesByArticle.put(id, new ArrayList<DownloadItem>());
			}
		}
	}
	
	/**
	 * Reads and parses files.plist which contains the list of all files belonging to articles within the current issue. 
	 * @return the parsed list of files, as a mapping of article ids each having a list of files belonging to the article, null in case of an error
	 */
	private Map<Integer, Collection<DownloadItem>> readFilesPlist() {
		Map<Integer, Collection<DownloadItem>> result = null;
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new FileReader(issueDirectory + SEPARATOR + "files.plist"));
			final DownloadPlistParser parser = new DownloadPlistParser(reader);
			
			result = parser.parse();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = null;
		} finally {
			FileUtils2.closeQuietly(reader);
		}

		// validate plist
		// each file must be unique since it's used for unique identification of files
		if (result != null) {
			final Set<String> files = new HashSet<String>();
			for (Collection<DownloadItem> articles : result.values()) {
				for (DownloadItem fe : articles) {
					// Set.add returns false for a name already seen. Names identify files, so any
					// duplicate rejects the whole list.
					if (!files.add(fe.getPath())) {
						// failed insertion indicates file's already in the set => same file name in two places which is an error
						return null;
					}
					// each file must be located within the issue folder
					if (!isInsideIssueDirectory(fe.getPath())) {
						return null;
					}
				}
			}
		}
		
		return result;		
	}
	
	/**
	 * Checks whether the given file name, relative to the issue folder, resolves to a location within the issue folder.
	 * 
	 * @param filename name of the file (relative to issue folder)
	 * @return true if the file lies within the issue folder, false otherwise
	 */
	private boolean isInsideIssueDirectory(String filename) {
		try {
			// Canonical paths resolve ".." and links. The trailing separator stops a sibling
			// folder from matching. Example: base "/data/issue/" does not prefix "/data/issue2/a",
			// although "/data/issue" would.
			String base = new File(issueDirectory + SEPARATOR).getCanonicalPath();
			if (!base.endsWith(SEPARATOR)) {
				base = base + SEPARATOR;
			}
			final String target = new File(issueDirectory + SEPARATOR + filename).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Scans the issue folder and schedules downloads for files which should be downloaded next.
	 */
	final void scheduleDownloads() {
		// Without files.plist nothing else can be planned, so only that file is enqueued. Its
		// listener calls back into this method once it completes.
		if (!fileExists("files.plist")) {
			// download started, wait for the issue list
			
			final DownloadItem fe = new DownloadItem();
			fe.setStoryId(0);
			fe.setDirectory(issueDirectory);
			fe.setFilename("files.plist");
			// With size 0 its ArticleProgress counts as complete from the start, because 0 total
			// equals 0 downloaded.
			fe.setFileSize(0);
			
    		// Remote paths are joined with File.separator, the same as local paths.
    		final DownloadInformation dli = downloadManager.enqueue(issueDirectory, "files.plist", serverRoot + SEPARATOR + "files.plist", serverKey, Priority.NORMAL, new IssueDownloadListener(this));
	    	
	    	if (!fileProgress.containsKey(fe)) {
	    		fileProgress.put(fe, new ArticleProgress(this, fe.getFileSize(), fe.getStoryId()));
	    	}
	    	activeDownloads.put(dli, fe);
		} else {
			if (filesByArticle == null) {
				// parse files list from file
				DownloadError result = loadIssueState();
				
				// When the plist fails to parse or validate, filesByArticle stays null, so the
				// next call tries loading again.
				if (result != null) {
					// error in parse, notify and stop downloads
					
					for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
						// 3000: special hardcoded code indicating plist error
						listener.onDownloadError(this, result.path, 3000, result.message);
					}
					
					notifyDownloadStopped();
					return;
				}
			}
					
			// stop other queue download until scheduling completes
			if (!isArticleDownloaded(0)) {
				// first get magazine.xml
				downloadManager.setRunning(false);
				queueArticle(0);
				downloadManager.setRunning(true);
			} else {
				// magazine.xml has been downloaded
				
		    	// check if unzipping is needed/necessary
		    	if (unzipState == UnzipState.NONE && fileExists("initialload.zip")) {
		    		// start unziping now
		    		unzipState = UnzipState.UNZIPPING;
		    		unzipper = new ZipExtractor();
		        	unzipper.start(issueDirectory + SEPARATOR + "initialload.zip", issueDirectory, new UnzipCallback(this));
		    	}
				
				// read articleIds if not read already
		    	if (articleIds == null) {
		    		articleIds = readArticleIds();
		    		
		    		if (articleIds == null) {
		    			// magazine.xml could not be read, stop downloads
		    			notifyDownloadStopped();
		    			return;
		    		}
		    		
		    		// move articles which have no resources to complete for easier handling
		    		moveEmptyArticles();
		    	}
				
		    	// schedule download for remaining articles here
		    	queueRemainingArticles();
			}
			
			// Nothing was queued. Either every file is already on disk, or the rest are in
			// failedFiles this session.
			if (activeDownloads.isEmpty()) {
				// failed queueing
				// or everything has been already downloaded
				
				if (failedFiles.isEmpty()) {
					// download has completed
					
					// check if all files have been downloaded
					boolean complete = true;
					// Completion is declared only when every tracked file's progress reached its
					// total size.
					for (ArticleProgress ap : fileProgress.values()) {
						if (!ap.isComplete()) {
							complete = false;
							break;
						}
					}
					
					if (!complete) return;
						
					downloadState = DownloadState.COMPLETED;
					
					// notify the caller that the download has completed
					for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
						listener.onDownloadCompleted(this);
					}
				} else {
					// failure caused the download to stop
					notifyDownloadStopped();
				}
			}
		}
	}
	
	/**
	 * Reads a list of article ids from magazine.xml. This can only be done after
	 * download of magazine.xml has completed.
	 */
	private List<Integer> readArticleIds() {
		// Returns null when magazine.xml cannot be read or parsed.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(issueDirectory + SEPARATOR + "magazine.xml"));
			final DownloadHandler magParser = new DownloadHandler(reader);
			return magParser.parseIds();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			FileUtils2.closeQuietly(reader);
		}
		
		return null;
	}
	
	/**
	 * Queues every article except 0 that is not complete yet. Article 0 is always queued
	 * separately, before any other.
	 */
	private void queueRemainingArticles() {
		// setRunning is used to ask downloads not to start while queueing
		downloadManager.setRunning(false);
		
		for (Integer id : articleIds) {
			if (id != 0 && !isArticleDownloaded(id)) {
				queueArticle(id);
			}
		}
		
		downloadManager.setRunning(true);
	}
	
	/**
	 * Notifies listeners that a cancel operation was completed, and all downloads 
	 * have been canceled. Cleans up the download state.
	 */
	final void notifyDownloadStopped() {
		downloadState = DownloadState.NONE;
		
		for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
			listener.onDownloadStopped(this);
		}
	}
	
	/**
	 * Queues the given article for downloading. Only the files which have not yet been downloaded
	 * and are neither being downloaded nor failed will be queued.
	 * 
	 * @param id article to download
	 */
	private void queueArticle(int id) {
		// download all files for the given article
		for (DownloadItem fe : filesByArticle.get(id)) {
			// These three checks keep a file from being queued twice. A file that failed stays out
			// until startDownload or requeueDownloads clears failedFiles.
			if (!fileExists(fe.getPath()) && !activeDownloads.containsValue(fe) && !failedFiles.contains(fe)) {	
				// file is not currently being downloaded or has not been downloaded yet
				
				// check priority for the current article
				Priority prio = articlePriorities.get(id);
				
				if (prio == null) {
					// article has no priority information, use low priority
					prio = Priority.LOW;
				}
							
				// schedule download of the file
				// first the remote path is determined by appending file path to the root path
				final DownloadInformation dli = downloadManager.enqueue(issueDirectory, fe.getPath(), serverRoot + SEPARATOR + fe.getPath(), serverKey, prio, this);
				
		    	// keep track of active downloads for canceling, progress calculation etc
		    	activeDownloads.put(dli, fe);
			}
		}
	}
	
	/**
	 * Checks if file with the given name exists in the download folder for the current issue.
	 * 
	 * @param filename name of the file (relative to issue folder)
	 * @return true if exists, false otherwise
	 */
	private boolean fileExists(String filename) {
		return new File(issueDirectory + SEPARATOR + filename).exists();
	}

	/**
	 * Constructor. Loads download state if it exists.
	 * 
	 * @param path path to the issue folder
	 * @param dmi download queue active object
	 */
	public ProgressiveIssueDownloader(String path, DownloadQueueInterface dmi) {
		// initialize with empty issue info
		completedArticles = new ArrayList<Integer>();
		// -1 means the issue size has not been computed yet.
		issueSizeCache = -1;
		articleSizeCache = new HashMap<Integer, Long>();
		activeDownloads = new HashMap<DownloadInformation, DownloadItem>();
		listeners = new WeakSet<ProgressiveIssueDownloadListener>();
		fileProgress = new HashMap<DownloadItem,ArticleProgress>();
		filesByArticle = null;
		articleIds = null;
		issueDownloadedSize = 0;
		articleDownloadedSizes = new HashMap<Integer, Long>();
		failedFiles = new ArrayList<DownloadItem>();
		articlePriorities = new HashMap<Integer, Priority>();
		
		// initialize states
		downloadState = DownloadState.NONE;
		unzipState = UnzipState.NONE;
		
		// set the folder
		issueDirectory = path;
		
		// set the download manager instance to use
		// download manager is used for real downloading
		downloadManager = dmi;
		
		// load state from files if possible, the returned error is ignored here
		loadIssueState();
	}
	
	/**
	 * Throws for ids not in files.plist, or before it is loaded. Returns false unless downloading,
	 * or when any file of the article failed this session.
	 */
	@Override
	public boolean areArticleFilesQueued(int id) {
		if (filesByArticle == null || !filesByArticle.containsKey(id)) {
			throw new IllegalArgumentException("Unknown article id: " + id);
		}
		
		if (downloadState != DownloadState.DOWNLOADING) {
			return false;
		}
		
		// check all the files belonging to the article if still any failed ones are present
		for (DownloadItem fe : failedFiles) {
			if (fe.getStoryId() == id) {
				return false;
			}
		}
		
		// no failed files, article queued
		return true;
	}
	
	@Override
	public long getArticleDownloadedSize(int id) {
		Long result = articleDownloadedSizes.get(id);
		// -1 before files.plist is loaded, since entries are created only in loadIssueState.
		return (result == null) ? -1 : result;
	}

	/**
	 * The sum of the article's file sizes, cached once computed. -1 is not cached, so the sum is
	 * tried again after files.plist loads.
	 */
	@Override
	public long getArticleSize(int id) {
		Long result = articleSizeCache.get(id);
		
		//send -1 in case result is NULL
		if(result == null){
			// calculate and store article size if possible
			if (filesByArticle != null) {
				result = 0L;
				for (DownloadItem fe : filesByArticle.get(id)) {
					result += fe.getFileSize();
				}
				articleSizeCache.put(id, result);
			}else{
				result = -1L;
			}
		}
		return result;
	}
	
	@Override
	public String getIssueDirectory() {
		return issueDirectory;
	}

	@Override
	public long getIssueDownloadedSize() {
		return issueDownloadedSize;
	}

	@Override
	public long getIssueSize() {
		// Stays -1, and is recomputed on each call, until files.plist is loaded. After that the
		// sum is cached.
		if (issueSizeCache == -1) {
			if(filesByArticle != null){
				//get total issue Size
				issueSizeCache = 0;
				for (Collection<DownloadItem> fl : filesByArticle.values()) {
					for (DownloadItem fe : fl) {
						issueSizeCache += fe.getFileSize();
					}
				}
			}else{
				issueSizeCache = -1;
			}
		}
		// -1 while the file list is not known yet
		return issueSizeCache;
	}

	@Override
	public void initialize(String url, String key) {
        // Save server address
        this.serverRoot = url;
        // Must be set before scheduling, because every remote URL and enqueue call is built from
        // these two values.
        this.serverKey = key;
	}

	@Override
	public boolean isArticleDownloaded(int id) {
		// Throws for ids not in files.plist, and for every id before files.plist is loaded.
		if (filesByArticle == null || !filesByArticle.containsKey(id)) {
			throw new IllegalArgumentException("Unknown article id: " + id);
		}
		
		return completedArticles.contains(id);
	}

	@Override
	public boolean isArticleDownloading(int id) {
		if (filesByArticle == null || !filesByArticle.containsKey(id)) {
			throw new IllegalArgumentException("Unknown article id: " + id);
		}
		// check if any active downloads were for files belonging to the article
		for (DownloadInformation dli : activeDownloads.keySet()) {
			if (activeDownloads.get(dli).getStoryId() == id) {
				// file belonging to the article was active
				// also make sure it has not been canceled but is still shown on the list because
				// it hasn't finalized yet
				
				
				if(downloadManager.isActive(dli)) {
					return true;
				}
				
			}
		}
		
		return false;
	}

	@Override
	public boolean isDownloadCompleted() {
		return downloadState == DownloadState.COMPLETED;
	}

	@Override
	public boolean isIssueReadable() {
		return unzipState == UnzipState.COMPLETED;
	}

	@Override
	public void onCanceled(DownloadInformation info) {
    	// clean up active downloads
    	activeDownloads.remove(info);
    	
    	// While still downloading, one canceled file leads to rescheduling. Otherwise the last
    	// cancel to arrive reports the stop.
    	if (downloadState == DownloadState.DOWNLOADING) {
	    	// restart downloading
    		scheduleDownloads();
    	} else {
    		if (activeDownloads.isEmpty()) {
		    	// notify listeners about the cancel completing
		    	notifyDownloadStopped();
    		}
    	}
	}
    
	@Override
	public void onCompleted(DownloadInformation info) {
		DownloadItem fl = activeDownloads.get(info);
		
		//file might not have been fully saved yet, so we check file size here and compare it with expected size
		String localPath = info.getFullPath();
        File downloadedFile = new File(localPath);
        long downloadedFileSize = -1;
        if (downloadedFile.exists()) {
        	downloadedFileSize = downloadedFile.length();
        }
		ArticleProgress progress = fileProgress.get(fl);
		// A size mismatch is only logged. The file is still marked complete below.
		if(downloadedFileSize != progress.getTotalSize()) {
			FlipViewer.logDebug("ProgIssueDownload", "onCompleted called for file which is not completely downloaded. Might result in corrupted files.");
		}
		
		// markComplete adds the file's remaining bytes to the issue and article totals.
		progress.markComplete();
		
		boolean articleComplete = true;
    	int articleId = fl.getStoryId();
    	
    	// remove completed download from active downloads
    	activeDownloads.remove(info);
    	
    	// check for article completion
    	for (ArticleProgress ap : fileProgress.values()) {
    		if (ap.getArticleId() == articleId && !ap.isComplete()) {
    			// there is another file which has not yet been downloaded
    			articleComplete = false;
    			break;
    		}
    	}
    	
    	// mark the article as completed and notify the caller about it
    	if (articleComplete == true) {
    		completedArticles.add(articleId);
    		//since the article is downloaded, we don't require a download priority
    		articlePriorities.remove(articleId);
    		
			// notify the caller about the article completing
			for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
				listener.onArticleDownloadCompleted(this, articleId);
			}
    	}
    	
    	// The next scheduling pass waits until every active download has finished.
    	if (activeDownloads.isEmpty()) {
    		// failed queueing
    		// or everything has been already downloaded
    		
    		if (downloadState == DownloadState.DOWNLOADING) {
    			// if all downloads have completed and there are no failed ones either,
    			// then it means we need to schedule the next ones
    			scheduleDownloads();
    		} else {
    			// this happens only after cancellation
    			
    			// notify listeners about the cancel completing
    			notifyDownloadStopped();
    		}
    	}
	}

	@Override
	public void onFailed(DownloadInformation info, int code, String msg) {
		DownloadItem fl = activeDownloads.get(info);
		// Keeping the entry in failedFiles makes queueArticle skip it until failedFiles is
		// cleared.
		failedFiles.add(fl);
    	activeDownloads.remove(info);
		
		// notify the caller about the failure to download
		for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
			listener.onDownloadError(this, info.getRelativePath(), code, msg);
		}
		 
		// don't restart/stop downloads if download is already halted
		if (downloadState == DownloadState.DOWNLOADING) {
			final DownloadErrorCode dec = DownloadErrorCode.fromCode(code);
			// A known, non-fatal error keeps the session going. An unknown or fatal code halts
			// every download.
			if (dec != DownloadErrorCode.UNKNOWN && !dec.isFatal()) {
				// Re-scheduling is done only if there are no more active downloads.
				// Downloads will automatically be re-scheduled when onFailed or onCanceled
				// is called for the last active download.
				if (activeDownloads.isEmpty()) {
					scheduleDownloads();
				}
			} else {
				// unknown or fatal errors stop the download
				stopDownload();
			}
		} else {
			// if last download, also notify for stopped state
			if (activeDownloads.isEmpty()) {
				notifyDownloadStopped();				
	    	}
		}
	}

	@Override
	public void onProgress(DownloadInformation info, long dl, long total) {
		DownloadItem fl = activeDownloads.get(info);
		
		// get the current article number
    	int articleId = fileProgress.get(fl).getArticleId();
		// get the progress
		fileProgress.get(fl).updateProgress(dl);
		
    	// now calculate the article size and downloaded size for the percent calculations

		long articleSize = this.getArticleDownloadedSize(articleId);
		long articleActualSize = this.getArticleSize(articleId);
		for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
			listener.onArticleProgressChanged(this, articleId, articleSize, articleActualSize);
		}
		
    	//we have to send progress change message for both article and the issue (Magazine)
    	long issueDownloadedSize = this.getIssueDownloadedSize();
    	long issueActualSize = this.getIssueSize();
		for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
        	listener.onProgressChanged(this, issueDownloadedSize, issueActualSize);
		}
	}

	@Override
	public void registerListener(ProgressiveIssueDownloadListener listener) {
		// Stops one listener from being registered twice.
		if (!listeners.toSet().contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void requeueDownloads() {
		if (downloadState == DownloadState.HALTING) {
			// ignore requeue command while halt is already in progress - nothing to do anyway
			return;
		}
		
		// When not downloading, this restarts through startDownload, which throws while unzipping
		// runs.
		if (downloadState != DownloadState.DOWNLOADING) {
			// if download is complete/stopped, restart
			startDownload();
			return;
		}
	
		// no actual cancel required, just remove error from failed list and restart queueing
		// articles in failedFiles here are used to get the paused articles
		
		// must use an id list. Different FileEntries can belong to the same article, and
		// we cannot allow duplicates in the list => if a failed DownloadItem belongs to an article already in
		// the list, don't add it (or a new entry for it) to the list
		final List<Integer> paused = new ArrayList<Integer>();
		// Collects each paused article once. Example: failed files from articles 3, 3 and 5 give
		// [3, 5].
		for (DownloadItem fe : failedFiles) {
			if (!paused.contains(fe.getStoryId())) {
				paused.add(fe.getStoryId());
			}
		}
		
		// Clearing must come before scheduleDownloads, so that queueArticle enqueues these files
		// again.
		failedFiles.clear();
		
		//reschedule downloads 
		scheduleDownloads();
		
		// Notify listeners of resumed pending articles
		for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
			for (Integer id : paused) {
				listener.onArticleDownloadResumed(this, id);
			}
		}
	}

	@Override
	public void setArticlePriority(int id, IssueFileDownloadPriority prio) {
		// HIGH and NORMAL map directly. Any other value, including null, becomes LOW.
		final Priority p = (prio == IssueFileDownloadPriority.HIGH) ? 
				Priority.HIGH : ((prio == IssueFileDownloadPriority.NORMAL) ? Priority.NORMAL : Priority.LOW);
        articlePriorities.put(id, p);
        
		// The new priority also applies to files of this article that are already queued.
		for (Entry<DownloadInformation, DownloadItem> es : activeDownloads.entrySet()) {
			if (es.getValue().getStoryId() == id) {
				downloadManager.setPriority(es.getKey(), p);
			}
		}
	}

	@Override
	public void startDownload() {
		// Start can only be called if download is not already started or the downloader is halting results
		if (downloadState == DownloadState.DOWNLOADING || downloadState == DownloadState.HALTING) {
			throw new UnsupportedOperationException("Unsupported operation: startDownload() is called when a download is in progress or in the process of being cancelled.");
		}
		
		// Start is not allowed while unzipping runs or is being canceled
		if (unzipState == UnzipState.UNZIPPING || unzipState == UnzipState.HALTING) {
			throw new UnsupportedOperationException("Unsupported operation: startDownload() is called when a download is in progress or in the process of being cancelled.");
		}
		
		// COMPLETED is kept, so a finished issue is not put back into the downloading state.
		if (downloadState != DownloadState.COMPLETED) {
			// Change state of job;
			downloadState = DownloadState.DOWNLOADING;
		}
		
		// Reset error messages
		failedFiles.clear();
		
		// Notify listeners about start
		for (ProgressiveIssueDownloadListener listener : listeners.toSet()) {
        	listener.onDownloadStarted(this);
		}	
		
		scheduleDownloads();
	}

	@Override
	public void stopDownload() {
		if (downloadState == DownloadState.HALTING) {
			// already halting, when this completes all downloads have been canceled, including this one
			// => just wait until active downloads reach zero -> handler will complete process
			
			return;
		}
		
		// Stopping is allowed only while downloading or unzipping.
		if (downloadState != DownloadState.DOWNLOADING && unzipState != UnzipState.UNZIPPING) {
			throw new UnsupportedOperationException("Unsupported operation: stopDownload() is called when no download or unzipping is in progress or it's already being canceled.");
		}
		
		// Change state of overall operation to halting
		downloadState = DownloadState.HALTING;
		
		if (unzipState == UnzipState.UNZIPPING) {
			unzipState = UnzipState.HALTING;
			// UnzipCallback.onCanceled later resets the unzip state to NONE.
			unzipper.cancel();
		}
		
		// The stop is reported by the callbacks of the last canceled download.
		if (activeDownloads.size() > 0) {
			final ArrayList<DownloadInformation> list = new ArrayList<DownloadInformation>(activeDownloads.keySet());
			
			// Reverse the ordering of the downloads to cancel
			Collections.reverse(list);
			
			// Now ask download manager to cancel the downloads
			downloadManager.cancel(list);		
			
			// wait until downloads get canceled, when the last download is canceled
			// onCanceled notifies about the download stop
		}else{
    		// Nothing is in flight, so the stop is reported at once.
    		notifyDownloadStopped();
		}
	}

	@Override
	public void unregisterListener(ProgressiveIssueDownloadListener listener) {
		if (listeners.toSet().contains(listener)) {
			listeners.remove(listener);
		}
	}
}
