/*
 * Lists the legal and help documents the app can show and opens them in a document-viewer
 * activity. Most terms are resolved through a remote JSON manifest that is downloaded
 * asynchronously: the entry keyed by the term's name supplies a URL template, which is filled with
 * country, locale and product model, given term-specific query flags and handed to
 * launchTermViewer. PlatformOpenSource is shown from local notice files instead, either a system
 * gzip extracted to the external cache or an HTML cache that LicenseFileLoader rebuilds from
 * notice sources. configureTextViewWithLinks turns a list of terms into clickable links inside a
 * template string.
 */
package com.bn.nook.util;

import android.widget.Toast;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.SafeToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import app.device.LcdDeviceProfile;
import notice.NoticeHtmlGenerator;
import app.cloud2.DownloadUtils.JsonDownloadTask;
import app.resources5.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constant carries the string resource for its display name, and its name() doubles as its
 * key in the manifest.
 */
public enum LegalTerm
{
  DeviceTerms(StringResources.terms_name_device_terms),
  PrivacyPolicy(StringResources.terms_name_privacy_policy),
  NookOpenSource(StringResources.terms_name_apps_open_source),
  PlatformOpenSource(StringResources.terms_name_platform_open_source),
  FAQ(StringResources.terms_name_faq),
  Accessibility(StringResources.terms_name_accessibility),
  EndUserLicenseAgreement(StringResources.terms_name_end_user_license_agreement),
  DigitalContentTermsOfSale(StringResources.terms_name_digital_content_term_sale),
  TermsAndConditionsOfUse(StringResources.terms_name_terms_and_condition_of_use),
  TermsOfUse(StringResources.terms_of_use),
  MembershipTermsAndConditions(StringResources.terms_name_membership_terms_and_conditions);

  private static final String LEGAL_CACHE_DIR = "/legal_cache";
  private static final String LEGAL_GZ_FILE = "/system/etc/NOTICE.html.gz";
  private static final String OPEN_SOURCE_LEGAL_HTML = "/NOTICE.html";
  /**
   * Placeholders in manifest URLs for country, locale and product model; substituteIntoUriTemplate
   * uses the same literal strings.
   */
  private static final String REMOTE_MANIFEST_TOKEN_COR = "{cor}";
  private static final String REMOTE_MANIFEST_TOKEN_LOC = "{loc}";
  private static final String REMOTE_MANIFEST_TOKEN_RPM = "{rpm}";
  private static final String TAG = "LegalTerms";
  /**
   * Extra keys whose values match the literal keys that launchTermViewer puts on its intent.
   */
  public static final String EXTRA_includeNookOpenSourceLinks = "includeNookOpenSourceLinks";
  public static final String EXTRA_includePlatformOpenSourceLinks = "includePlatformOpenSourceLinks";
  public static final String EXTRA_FAQ_SEARCH_PARAM = "extra_faq_search_params";
  public static final String EXTRA_FAQ_PAGE_ACTIVATED = "IS_FAQ_PAGE_ACTIVATED";
  /**
   * Resource id used for the viewer title and for analytics screen names.
   */
  public int nameStringId;

  LegalTerm(int nameStringId)
  {
    this.nameStringId = nameStringId;
  }

  /**
   * Opens the term with no anchor and no FAQ search parameters.
   */
  public static void launchLegalTerms(Context context, LegalTerm legalTerm)
  {
    launchLegalTerms(context, legalTerm, "", "");
  }

  /**
   * launch legal term by JSON token
   */
  public static void launchLegalTerms(Context pContext, String pTermToken, String pTermString)
  {
    LegalTerm legalTermToLaunch = null;

    // Matching ignores case, so "faq" selects FAQ; an unknown token goes straight to the manifest
    // with the caller's title and without open-source links.
    for (LegalTerm term : LegalTerm.values())
    {
      if (term.getJsonToken().equalsIgnoreCase(pTermToken))
      {
        legalTermToLaunch = term;
        break;
      }
    }

    if (legalTermToLaunch != null)
    {
      // We already have this legal term in Application, show it
      launchLegalTerms(pContext, legalTermToLaunch);
    }
    else
    {
      // We haven't got this legal term in Application.
      launchLegalTermsFromJson(pContext, pTermToken, pTermString, false, "", "");
    }
  }

  /**
   * Tags analytics, then either shows the local platform notice or looks the term up in the remote
   * manifest. The title is read before TermsOfUse is swapped, so it keeps the caller's term name.
   */
  public static void launchLegalTerms(Context context, LegalTerm legalTerm, String anchor, String faqSearchParams)
  {
    if (legalTerm.equals(FAQ))
    {
      // With an Activity context the FAQ screen is tagged against that activity.
      if (context instanceof Activity)
        AnalyticsManager.getInstance().tagScreen((Activity)context, AnalyticsTypes.ScreenType.SETTINGS_FAQ);
      else {
        AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.SETTINGS_FAQ);
      }
    }
    else if (!legalTerm.equals(PlatformOpenSource) && !legalTerm.equals(NookOpenSource))
    {
      AnalyticsTypes.ScreenType type = AnalyticsTypes.ScreenType.LEGAL;
      String termName = context.getString(legalTerm.nameStringId);

      // Screen name is the LEGAL type name, an underscore and the localized term name in upper
      // case with non-breaking spaces turned into underscores, so a name whose two words are
      // joined by a non-breaking space, Privacy and Policy, ends in "_PRIVACY_POLICY"; ordinary
      // spaces are kept.
      AnalyticsManager.getInstance().tagScreen(type.getName() + "_" + termName.replaceAll("\\u00A0", "_").toUpperCase());
    }

    // Recorded for every term, including the two open-source terms that get no screen tag above.
    AnalyticsManager.getWelcomeViewedData().setLegalTerms(legalTerm);
    String title = context.getString(legalTerm.nameStringId);
    // Platform notices never use the manifest: the system gzip is extracted when it exists,
    // otherwise the generated notice cache is shown, in both cases without open-source links.
    if (legalTerm == PlatformOpenSource)
    {
      if (isFileExist(LEGAL_GZ_FILE))
        launchTermViewer(context, unzipOpenSourceLegalTerm(context), title, false, faqSearchParams);
      else
        launchTermViewer(context, loadFromDefaultXml(context), title, false, faqSearchParams);
      return;
    }

    // True for every term that reaches this line except FAQ and Accessibility.
    boolean includeOpenSource = (legalTerm == EndUserLicenseAgreement) || (legalTerm == DeviceTerms) || (legalTerm == DigitalContentTermsOfSale) || (legalTerm == PrivacyPolicy) || (legalTerm == TermsAndConditionsOfUse) || (legalTerm == NookOpenSource) || (legalTerm == MembershipTermsAndConditions) || (legalTerm == TermsOfUse);

    // TermsOfUse loads the TermsAndConditionsOfUse document, but title was read earlier, so the
    // title stays the TermsOfUse name.
    if (legalTerm == TermsOfUse)
      legalTerm = TermsAndConditionsOfUse;
    // only the FAQ page takes an anchor
    if (legalTerm != FAQ || TextUtils.isEmpty(anchor))
      anchor = "";

    // Starts the manifest download; the viewer opens later, from the download callback.
    launchLegalTermsFromJson(context, legalTerm.getJsonToken(), title, includeOpenSource, anchor, faqSearchParams);
  }

  /**
   * Forwards to launchTermViewer; the download task's onResult calls it.
   */
  static void openTermViewer(Context context, Uri uri, String title, boolean includeOpenSource, String faqSearchParams)
  {
    launchTermViewer(context, uri, title, includeOpenSource, faqSearchParams);
  }

  /**
   * Builds one clickable span per term, in list order, and fills the template's placeholders with
   * them; each click opens that term with an empty anchor and empty search parameters. An empty
   * list fills the template with no spans.
   */
  public static TextView configureTextViewWithLinks(final Context context, TextView textView, int templateId, List<LegalTerm> legalTerms)
  {
    SpannableString[] spans = new SpannableString[legalTerms.size()];
    // The loop has no condition; it leaves only through the return once every term has its span.
    for (int i = 0; ; ++i)
    {
      if (i >= legalTerms.size())
      {
        FormatUtils.setTemplateText(textView, context.getString(templateId), spans);
        return textView;
      }
      // A final copy per iteration, so each span's click handler opens its own term.
      final LegalTerm legalTerm = legalTerms.get(i);
      ClickableSpan clickableSpan = new ClickableSpan()
      {
        @Override
        public void onClick(@NonNull View widget)
        {
          LegalTerm.launchLegalTerms(context, legalTerm);
        }
      };
      spans[i] = FormatUtils.applySpan(context.getString(legalTerm.nameStringId), clickableSpan);
    }
  }

  private static boolean isFileExist(String pFileName)
  {
    File file = new File(pFileName);
    return file.exists();
  }

  /**
   * Downloads the manifest from the device's manifest URL and, on success, opens the viewer for
   * the entry keyed by token. A failed download and an unreadable manifest both end in the same
   * long toast.
   */
  private static void launchLegalTermsFromJson(final Context context, final String token, final String title, final boolean includeOpenSource, final String anchor, final String faqSearchParams)
  {
    URL url = DeviceUtils.buildRemoteDocumentManifestUrl(context);
    JsonDownloadTask downloadTask = new JsonDownloadTask(TAG, url)
    {
      @Override
      protected void onError(Exception e)
      {
        SafeToast.makeText(context, StringResources.problem_loading_document, Toast.LENGTH_LONG).show();
      }

      @Override
      protected void onResult(JSONObject manifest)
      {
        try
        {
          // A missing key throws JSONException, which is handled below.
          JSONObject entry = manifest.getJSONObject(token);

          // Example: an entry url of "{loc}/faq" with anchor "top" becomes "{loc}/faq#top" before
          // substitution.
          StringBuilder urlBuilder = new StringBuilder(entry.getString("url"));
          if (!TextUtils.isEmpty(anchor))
          {
            urlBuilder.append("#");
            urlBuilder.append(anchor);
          }
          // Country and locale are lowercased; the product model is used as returned.
          String country = DeviceUtils.getCountryOfResidence(context).toLowerCase();
          String locale = DeviceUtils.getCurrentLocaleAsString(context).toLowerCase();
          String productModel = DeviceUtils.getAndroidSp_ro_product_model();
          String urlTemplate = urlBuilder.toString();
          // Substitution runs after the anchor is appended, so placeholders inside the anchor are
          // filled as well.
          Uri uri = Uri.parse(LegalTerm.substituteIntoUriTemplate(urlTemplate, country, locale, productModel));
          // Only FAQ and EndUserLicenseAgreement receive extra query parameters, each written as
          // the string "true" or "false".
          if (TextUtils.equals(LegalTerm.FAQ.getJsonToken(), token))
          {
            uri = uri.buildUpon().appendQueryParameter("isEPD", Boolean.toString(EpdUtils.isBnrvDevice())).appendQueryParameter("isAudiobook", Boolean.toString(NookApplication.hasFeature(77))).appendQueryParameter("isPurchaseEnabled", Boolean.toString(!DeviceUtils.purchaseDisabled())).build();
          }
          else if (TextUtils.equals(LegalTerm.EndUserLicenseAgreement.getJsonToken(), token))
          {
            uri = uri.buildUpon().appendQueryParameter("showFontLicense", Boolean.toString(false)).build();
          }

          openTermViewer(context, uri, title, includeOpenSource, faqSearchParams);
        }
        catch (JSONException e)
        {
          Log.d("LegalTerms", "Exception while parsing manifest url : ", e);
          String message = e.toString();
          Log.bugReport(context, "LegalTerms", "Exception while parsing manifest url : " + message);
          // Reuses onError so that a bad manifest shows the same toast as a failed download.
          onError(e);
        }
      }
    };
    downloadTask.execute();
  }

  /**
   * Builds the viewer intent; the Nook open-source extra is added only when includeOpenSource is
   * set, and the platform extra only when feature 32 is also present.
   */
  private static void launchTermViewer(Context context, Uri uri, String title, boolean includeOpenSource, String faqSearchParams)
  {
    Intent intent = new Intent("com.lorvoro.action.view_http_doc");
    intent.putExtra("title", title);
    intent.putExtra("uri", uri.toString());
    if (includeOpenSource)
    {
      intent.putExtra("includeNookOpenSourceLinks", true);
      if (NookApplication.hasFeature(32))
        intent.putExtra("includePlatformOpenSourceLinks", true);
    }
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity))
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (!TextUtils.isEmpty(faqSearchParams))
      intent.putExtra("extra_faq_search_params", faqSearchParams);
    // Set to true for every term, not only FAQ.
    intent.putExtra("IS_FAQ_PAGE_ACTIVATED", true);
    context.startActivity(intent);
  }

  /**
   * File URI of the generated HTML notice cache; getNoticeFile yields null when no source exists
   * or generation fails.
   */
  private static Uri loadFromDefaultXml(Context context)
  {
    File noticeFile = new LicenseFileLoader(context).getNoticeFile();
    return Uri.fromFile(noticeFile);
  }

  /**
   * Replaces every occurrence of each placeholder, e.g. "{loc}/{rpm}" with locale "en" and model
   * "X 1" gives "en/X 1", or "en/X-1" on the device profile that hyphenates the model.
   */
  public static String substituteIntoUriTemplate(String template, String country, String locale, String productModel)
  {
    if (LcdDeviceProfile.isLenovoTbX306f())
    {
      productModel = productModel.replace(" ", "-");
    }

    if (template.contains("{cor}"))
      template = template.replace("{cor}", country);
    if (template.contains("{loc}"))
      template = template.replace("{loc}", locale);
    if (template.contains("{rpm}"))
      template = template.replace("{rpm}", productModel);

    return template;
  }

  /**
   * Extracts the system gzip notice into legal_cache under the external cache and returns a file
   * URI for it; IO errors are only logged, and the URI is returned either way.
   */
  private static Uri unzipOpenSourceLegalTerm(Context context)
  {
    File legalCacheDir = new File(context.getExternalCacheDir().getAbsolutePath() + LEGAL_CACHE_DIR);
    File unzipedLegalFile = new File(context.getExternalCacheDir().getAbsolutePath() + LEGAL_CACHE_DIR + OPEN_SOURCE_LEGAL_HTML);
    // mkdir creates only this last folder level.
    if (!legalCacheDir.exists())
      legalCacheDir.mkdir();
    try (InputStream raw = new FileInputStream(new File(LEGAL_GZ_FILE));
         InputStream is = new GZIPInputStream(raw))
    {
      FileOutputStream fos = new FileOutputStream(unzipedLegalFile);
      byte[] buf = new byte[4096];
      int num = 0;
      // Copies 4096-byte chunks until read returns -1 at the end of the stream.
      do
      {
        if ((num = is.read(buf)) != -1)
          fos.write(buf, 0, num);
      } while (num != -1);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      Log.e(TAG, "file not found");
    }
    catch (IOException e)
    {
      e.printStackTrace();
      Log.e(TAG, "gz file failed");
    }
    return Uri.fromFile(unzipedLegalFile);
  }

  /**
   * Manifest entries are fetched with this exact constant name.
   */
  String getJsonToken()
  {
    return name();
  }

  /**
   * Produces an HTML notice file from the gzip notice sources found on the device, and rebuilds it
   * only when it is stale.
   */
  private static class LicenseFileLoader
  {
    /**
     * Checked in this order; files that are missing or empty are skipped.
     */
    private static final String[] noticePaths = { "/system/etc/NOTICE.xml.gz", "/vendor/etc/NOTICE.xml.gz", "/odm/etc/NOTICE.xml.gz", "/oem/etc/NOTICE.xml.gz" };
    private Context context;

    public LicenseFileLoader(Context context)
    {
      this.context = context;
    }
    /**
     * Returns null when no source exists or regeneration fails; otherwise returns the cache file,
     * rebuilt first if it is stale.
     */
    private File resolveNoticeFile()
    {
      List<File> noticeFiles = findNoticeSources();
      if (noticeFiles.isEmpty())
      {
        Log.e("LicenseLoader", "No notice file exists.");
        return null;
      }

      File cacheFile = getCacheFile();
      if (isCacheStale(noticeFiles, cacheFile))
      {
        if (!regenerateCache(noticeFiles, cacheFile))
          return null;
      }
      return cacheFile;
    }

    /**
     * Regenerates the cache file from all sources and reports whether that succeeded.
     */
    boolean regenerateCache(List<File> sources, File cacheFile)
    {
      return NoticeHtmlGenerator.generate(sources, cacheFile);
    }

    File getCacheFile()
    {
      // Kept in the internal cache, apart from the external cache folder that
      // unzipOpenSourceLegalTerm writes to.
      return new File(context.getCacheDir(), "NOTICE.html");
    }

    /**
     * Collects the existing, non-empty paths from noticePaths in order; the list can be empty.
     */
    List<File> findNoticeSources()
    {
      ArrayList<File> sources = new ArrayList<File>();
      String[] paths = noticePaths;
      int numFiles = paths.length;
      int i = 0;
      while (true)
      {
        if (i >= numFiles)
          return sources;

        String path = paths[i];
        File file = new File(path);
        if (file.exists())
          if (file.length() != 0L)
          {
            sources.add(file);
          }
        ++i;
      }
    }

    /**
     * Stale when the cache is missing or empty, or older than any source: a cache stamped 100 with
     * sources stamped 90 and 120 is stale because 120 is newer.
     */
    boolean isCacheStale(List<File> sources, File cacheFile)
    {
      if (cacheFile.exists() && cacheFile.length() != 0L)
      {
        Iterator<File> iterator = sources.iterator();
        while (iterator.hasNext())
        {
          File source = iterator.next();
          if (cacheFile.lastModified() < source.lastModified())
            return true;
        }
        return false;
      }
      return true;
    }

    /**
     * May return null; see resolveNoticeFile.
     */
    public File getNoticeFile()
    {
      return resolveNoticeFile();
    }
  }
}
