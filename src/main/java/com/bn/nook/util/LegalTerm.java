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
 * Each constant's name() is its manifest key (see getJsonToken), so renaming a constant changes
 * which manifest entry it loads. nameStringId supplies both the viewer title and the analytics
 * screen name.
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
  private static final String REMOTE_MANIFEST_TOKEN_COR = "{cor}";
  private static final String REMOTE_MANIFEST_TOKEN_LOC = "{loc}";
  private static final String REMOTE_MANIFEST_TOKEN_RPM = "{rpm}";
  private static final String TAG = "LegalTerms";
  public static final String EXTRA_includeNookOpenSourceLinks = "includeNookOpenSourceLinks";
  public static final String EXTRA_includePlatformOpenSourceLinks = "includePlatformOpenSourceLinks";
  public static final String EXTRA_FAQ_SEARCH_PARAM = "extra_faq_search_params";
  public static final String EXTRA_FAQ_PAGE_ACTIVATED = "IS_FAQ_PAGE_ACTIVATED";
  public int nameStringId;

  LegalTerm(int nameStringId)
  {
    this.nameStringId = nameStringId;
  }

  public static void launchLegalTerms(Context paramContext, LegalTerm paramLegalTerm)
  {
    launchLegalTerms(paramContext, paramLegalTerm, "", "");
  }

  /**
   * launch legal term by JSON token
   */
  public static void launchLegalTerms(Context pContext, String pTermToken, String pTermString)
  {
    LegalTerm legalTermToLaunch = null;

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

  public static void launchLegalTerms(Context paramContext, LegalTerm paramLegalTerm, String param, String param2)
  {
    if (paramLegalTerm.equals(FAQ))
    {
      if (paramContext instanceof Activity)
        AnalyticsManager.getInstance().tagScreen((Activity)paramContext, AnalyticsTypes.ScreenType.SETTINGS_FAQ);
      else {
        AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.SETTINGS_FAQ);
      }
    }
    else if (!paramLegalTerm.equals(PlatformOpenSource) && !paramLegalTerm.equals(NookOpenSource))
    {
      AnalyticsTypes.ScreenType type = AnalyticsTypes.ScreenType.LEGAL;
      String str2 = paramContext.getString(paramLegalTerm.nameStringId);

      AnalyticsManager.getInstance().tagScreen(type.getName() + "_" + str2.replaceAll("\\u00A0", "_").toUpperCase());
    }

    AnalyticsManager.getWelcomeViewedData().setLegalTerms(paramLegalTerm);
    String str1 = paramContext.getString(paramLegalTerm.nameStringId);
    // PlatformOpenSource is never looked up in the manifest. It uses the bundled gzip if present,
    // otherwise HTML generated from the NOTICE.xml.gz sources.
    if (paramLegalTerm == PlatformOpenSource)
    {
      if (isFileExist(LEGAL_GZ_FILE))
        launchTermViewer(paramContext, unzipOpenSourceLegalTerm(paramContext), str1, false, param2);
      else
        launchTermViewer(paramContext, loadFromDefaultXml(paramContext), str1, false, param2);
      return;
    }

    // Only FAQ and Accessibility reach this point with false, so only those two omit the
    // open-source links.
    boolean bool = (paramLegalTerm == EndUserLicenseAgreement) || (paramLegalTerm == DeviceTerms) || (paramLegalTerm == DigitalContentTermsOfSale) || (paramLegalTerm == PrivacyPolicy) || (paramLegalTerm == TermsAndConditionsOfUse) || (paramLegalTerm == NookOpenSource) || (paramLegalTerm == MembershipTermsAndConditions) || (paramLegalTerm == TermsOfUse);

    // TermsOfUse loads the TermsAndConditionsOfUse document, but str1 was read earlier, so the
    // title stays the TermsOfUse name.
    if (paramLegalTerm == TermsOfUse)
      paramLegalTerm = TermsAndConditionsOfUse;
    // only the FAQ page takes an anchor
    if (paramLegalTerm != FAQ || TextUtils.isEmpty(param))
      param = "";

    launchLegalTermsFromJson(paramContext, paramLegalTerm.getJsonToken(), str1, bool, param, param2);
  }

  static void openTermViewer(Context context, Uri uri, String title, boolean includeOpenSource, String param2)
  {
    launchTermViewer(context, uri, title, includeOpenSource, param2);
  }

  /**
   * Builds one clickable span per list entry. Index i in the array matches index i in the list.
   * Each span launches its term with the context passed here.
   */
  public static TextView configureTextViewWithLinks(final Context parambuf, TextView paramTextView, int paramInt, List<LegalTerm> paramList)
  {
    SpannableString[] arrayOfSpannableString = new SpannableString[paramList.size()];
    for (int i = 0; ; ++i)
    {
      if (i >= paramList.size())
      {
        FormatUtils.setTemplateText(paramTextView, parambuf.getString(paramInt), arrayOfSpannableString);
        return paramTextView;
      }
      final LegalTerm legalTerm = paramList.get(i);
      ClickableSpan localClickableSpan = new ClickableSpan()
      {
        @Override
        public void onClick(@NonNull View paramLegalTerm)
        {
          LegalTerm.launchLegalTerms(parambuf, legalTerm);
        }
      };
      arrayOfSpannableString[i] = FormatUtils.applySpan(parambuf.getString(legalTerm.nameStringId), localClickableSpan);
    }
  }

  private static boolean isFileExist(String pFileName)
  {
    File file = new File(pFileName);
    return file.exists();
  }

  /**
   * The manifest is a JSON object keyed by token, and each entry needs a "url". A missing key or
   * url raises JSONException, which is logged, bug-reported and shown as the same toast as a
   * download error.
   */
  private static void launchLegalTermsFromJson(final Context context, final String token, final String title, final boolean includeOpenSource, final String anchor, final String param2)
  {
    URL url = DeviceUtils.buildRemoteDocumentManifestUrl(context);
    JsonDownloadTask downloadTask = new JsonDownloadTask(TAG, url)
    {
      @Override
      protected void onError(Exception paramAnonymousException)
      {
        SafeToast.makeText(context, StringResources.problem_loading_document, Toast.LENGTH_LONG).show();
      }

      @Override
      protected void onResult(JSONObject paramAnonymousJSONObject)
      {
        try
        {
          JSONObject localJSONObject2 = paramAnonymousJSONObject.getJSONObject(token);

          StringBuilder localStringBuilder = new StringBuilder(localJSONObject2.getString("url"));
          // The anchor is appended before template substitution, so any {cor}/{loc}/{rpm} inside
          // it is replaced as well.
          if (!TextUtils.isEmpty(anchor))
          {
            localStringBuilder.append("#");
            localStringBuilder.append(anchor);
          }
          // Country and locale are lower-cased. The product model keeps its case.
          String country = DeviceUtils.getCountryOfResidence(context).toLowerCase();
          String str5 = DeviceUtils.getCurrentLocaleAsString(context).toLowerCase();
          String str6 = DeviceUtils.getAndroidSp_ro_product_model();
          String str7 = localStringBuilder.toString();
          Uri localUri = Uri.parse(LegalTerm.substituteIntoUriTemplate(str7, country, str5, str6));
          if (TextUtils.equals(LegalTerm.FAQ.getJsonToken(), token))
          {
            localUri = localUri.buildUpon().appendQueryParameter("isEPD", Boolean.toString(EpdUtils.isBnrvDevice())).appendQueryParameter("isAudiobook", Boolean.toString(NookApplication.hasFeature(77))).appendQueryParameter("isPurchaseEnabled", Boolean.toString(!DeviceUtils.purchaseDisabled())).build();
          }
          else if (TextUtils.equals(LegalTerm.EndUserLicenseAgreement.getJsonToken(), token))
          {
            localUri = localUri.buildUpon().appendQueryParameter("showFontLicense", Boolean.toString(false)).build();
          }

          openTermViewer(context, localUri, title, includeOpenSource, param2);
        }
        catch (JSONException localJSONException)
        {
          Log.d("LegalTerms", "Exception while parsing manifest url : ", localJSONException);
          String str2 = localJSONException.toString();
          Log.bugReport(context, "LegalTerms", "Exception while parsing manifest url : " + str2);
          onError(localJSONException);
        }
      }
    };
    downloadTask.execute();
  }

  private static void launchTermViewer(Context context, Uri uri, String pTermString, boolean pShowNookOpenSourceLinks, String param2)
  {
    Intent localIntent = new Intent("com.lorvoro.action.view_http_doc");
    localIntent.putExtra("title", pTermString);
    localIntent.putExtra("uri", uri.toString());
    if (pShowNookOpenSourceLinks)
    {
      localIntent.putExtra("includeNookOpenSourceLinks", true);
      if (NookApplication.hasFeature(32))
        localIntent.putExtra("includePlatformOpenSourceLinks", true);
    }
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity))
      localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (!TextUtils.isEmpty(param2))
      localIntent.putExtra("extra_faq_search_params", param2);
    // This extra is set to true for every term, not only FAQ.
    localIntent.putExtra("IS_FAQ_PAGE_ACTIVATED", true);
    context.startActivity(localIntent);
  }

  private static Uri loadFromDefaultXml(Context paramContext)
  {
    File localFile = new LicenseFileLoader(paramContext).getNoticeFile();
    return Uri.fromFile(localFile);
  }

  /**
   * Every occurrence of each token is replaced. Example: "{cor}/{loc}/{rpm}" with "us", "en_us",
   * "Model A" gives "us/en_us/Model A", or "us/en_us/Model-A" on the TB-X306F profile.
   */
  public static String substituteIntoUriTemplate(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if (LcdDeviceProfile.isLenovoTbX306f())
    {
      paramString4 = paramString4.replace(" ", "-");
    }

    if (paramString1.contains("{cor}"))
      paramString1 = paramString1.replace("{cor}", paramString2);
    if (paramString1.contains("{loc}"))
      paramString1 = paramString1.replace("{loc}", paramString3);
    if (paramString1.contains("{rpm}"))
      paramString1 = paramString1.replace("{rpm}", paramString4);

    return paramString1;
  }

  /**
   * Decompresses the bundled gzip into <external cache>/legal_cache/NOTICE.html on every call,
   * overwriting the previous copy. mkdir creates only the last directory level.
   */
  private static Uri unzipOpenSourceLegalTerm(Context context)
  {
    File legalCacheDir = new File(context.getExternalCacheDir().getAbsolutePath() + LEGAL_CACHE_DIR);
    File unzipedLegalFile = new File(context.getExternalCacheDir().getAbsolutePath() + LEGAL_CACHE_DIR + OPEN_SOURCE_LEGAL_HTML);
    if (!legalCacheDir.exists())
      legalCacheDir.mkdir();
    try (InputStream raw = new FileInputStream(new File(LEGAL_GZ_FILE));
         InputStream is = new GZIPInputStream(raw))
    {
      FileOutputStream fos = new FileOutputStream(unzipedLegalFile);
      byte[] buf = new byte[4096];
      int num = 0;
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

  String getJsonToken()
  {
    return name();
  }

  private static class LicenseFileLoader
  {
    /**
     * Checked in this order. Missing or zero-length files are skipped.
     */
    private static final String[] noticePaths = { "/system/etc/NOTICE.xml.gz", "/vendor/etc/NOTICE.xml.gz", "/odm/etc/NOTICE.xml.gz", "/oem/etc/NOTICE.xml.gz" };
    private Context context;

    public LicenseFileLoader(Context paramContext)
    {
      this.context = paramContext;
    }
    /**
     * Returns null when no source exists or regeneration fails. Otherwise returns the cached
     * NOTICE.html, regenerated first if it is stale.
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
        if (!isCacheUpToDate(noticeFiles, cacheFile))
          return null;
      }
      return cacheFile;
    }

    /**
     * Despite its name, this regenerates the cache file from all sources and reports whether that
     * succeeded.
     */
    boolean isCacheUpToDate(List<File> paramList, File paramFile)
    {
      return NoticeHtmlGenerator.generate(paramList, paramFile);
    }

    File getCacheFile()
    {
      File cacheFile = new File(context.getCacheDir(), "NOTICE.html");
      return cacheFile;
    }

    List<File> findNoticeSources()
    {
      ArrayList<File> localArrayList = new ArrayList<File>();
      String[] arrayOfString = noticePaths;
      int numFiles = arrayOfString.length;
      int i = 0;
      while (true)
      {
        if (i >= numFiles)
          return localArrayList;

        String str = arrayOfString[i];
        File localFile = new File(str);
        if (localFile.exists())
          if (localFile.length() != 0L)
          {
            localArrayList.add(localFile);
          }
        ++i;
      }
    }

    /**
     * True when the cache is missing or empty, or when any source was modified after it.
     */
    boolean isCacheStale(List<File> paramList, File paramFile)
    {
      if (paramFile.exists() && paramFile.length() != 0L)
      {
        Iterator<File> localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
          File localFile = localIterator.next();
          if (paramFile.lastModified() < localFile.lastModified())
            return true;
        }
        return false;
      }
      return true;
    }

    public File getNoticeFile()
    {
      return resolveNoticeFile();
    }
  }
}
