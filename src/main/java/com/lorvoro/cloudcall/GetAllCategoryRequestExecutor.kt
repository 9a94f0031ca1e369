/*
 * Fetches the full category tree from the cloud service as a protobuf message, turns it into a
 * hand-assembled JSON string and saves that string under the "categories" setting. createRequest
 * asks for both profile types, and parseResponse decodes the reply bytes. handleResponse passes
 * the conversion to one shared background thread, which nests the data as data → adult/kids →
 * ebook/audiobook → allCategories/topCategories, with entries keyed by quoted category id.
 * GetAllCategoryWorker connects to the cloud request service, runs this executor and then
 * schedules itself again one day later. schedule records the last and next request times and
 * enqueues unique work, so only one pending run exists at a time.
 */
package com.lorvoro.cloudcall

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.cloud2.CloudRequestExecutor
import app.cloud2.FailureResult
import app.settings.SettingsAccessor
import com.bn.cloud.BnCloudRequest
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.assemble.GpbAssemble
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.IntentUtils
import com.google.protobuf.InvalidProtocolBufferException
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class GetAllCategoryRequestExecutor(bncrSvcManager: BnCloudRequestClient) :
    CloudRequestExecutor<GpbAssemble.CategoriesResponseV1>(bncrSvcManager) {


    /**
     * parseFrom throws InvalidProtocolBufferException for malformed bytes, and the annotation
     * exposes that exception to Java callers.
     */
    @Throws(InvalidProtocolBufferException::class)
    override fun parseResponse(response: ByteArray): GpbAssemble.CategoriesResponseV1 {
        Log.d(GET_ALL_CATEGORY,"Received Response");
        return GpbAssemble.CategoriesResponseV1.parseFrom(response)
    }

    override fun createRequest(): BnCloudRequest {
        Log.d(GET_ALL_CATEGORY,"main_createRequest");
        // Asking for BOTH means the response carries both an adult and a kids profile, and
        // handleResponse reads both.
        val requestBody = GpbAssemble.CategoriesRequestV1.newBuilder().setProfileType(GpbAssemble.ProfileTypeV1.BOTH).build()

        return BnCloudRequest(
            BnCloudRequest.PayloadFormat.GPB,
            "GetAllCategory",
            1,
            requestBody.toByteArray(),
            60L,
            BnCloudRequest.RequestPriority.HIGH)
    }

    /**
     * Only logs: the stored categories setting stays as it was.
     */
    override fun handleError(cre: FailureResult) {
        Log.d(GET_ALL_CATEGORY,"main_processError : $cre");
    }

    override fun handleResponse(response: GpbAssemble.CategoriesResponseV1?) {
        // The executor is single-threaded, so overlapping responses are converted and written one
        // at a time, in the order they were submitted.
        executor.execute {
            Log.d(GET_ALL_CATEGORY,"main_processResponse");
            val cnvJson = HashMap<String, String>()
            val catData = HashMap<String, String>()
            // The JSON text is built with toJsonText(), which gives {k:v, k2:v2}. Keys are
            // pre-quoted constants, so this reads {"adult":{...},
            // "kids":{...}}. Key order follows HashMap, not insertion.
            catData[ADULT] = buildProfileJson(response!!.adult)
            catData[KIDS] = buildProfileJson(response.kids)
            cnvJson[DATA] = toJsonText(catData)
            // toJsonText() separates keys and values with ':'
            SettingsAccessor.setStringSetting(NookApplication.getContext(), CATEGORIES, toJsonText(cnvJson))
        }
    }

    /**
     * Gives {"ebook":{...}, "audiobook":{...}} for one profile.
     */
    private fun buildProfileJson(profile: GpbAssemble.ProfileCategoryInfoV1?): String {
        val profileJson = HashMap<String, String>()
        profileJson[EBOOK] = buildCategoryInfoJson(profile?.ebook)
        profileJson[AUDIOBOOK] = buildCategoryInfoJson(profile?.audiobook)
        return toJsonText(profileJson)
    }

    /**
     * Gives {"allCategories":{...}, "topCategories":{...}}, where each inner object maps a quoted
     * id to that entry's JSON object.
     */
    private fun buildCategoryInfoJson(categoryInfoV1: GpbAssemble.CategoryInfoV1?): String {
        val categoryJson = HashMap<String, String>()
        val allCategories = HashMap<String, String>()
        val topCategories = HashMap<String, String>()

        categoryInfoV1?.allCategoriesList!!.forEach {
            val childrenStr = joinChildren(it.childrenList)
            // The id is wrapped in quotes so it works as a JSON key. If two categories share an
            // id, the later one overwrites the earlier one.
            allCategories["\"${it.id}\""] =
                AllCategoryEntry(childrenStr,it.id,it.label,it.position,it.parent).toString()
        }
        categoryInfoV1.topCategoriesList.forEach {
            topCategories["\"${it.id}\""] =TopCategoryEntry(it.id,it.label,it.position).toString()
        }
        categoryJson[ALL_CATEGORIES] = toJsonText(allCategories)
        categoryJson[TOP_CATEGORIES] = toJsonText(topCategories)
        return toJsonText(categoryJson)
    }

    /**
     * Keys and values are joined as they are, with no quoting or escaping, so callers must pass
     * keys that are already quoted and values that are already JSON. For example, the entry
     * "\"a\"" → "1" gives {"a":1}.
     */
    private fun toJsonText(map: Map<String, String>): String =
        map.entries.joinToString(separator = ", ", prefix = "{", postfix = "}") { "${it.key}:${it.value}" }

    /**
     * Children that contain "_" are quoted and the others are left bare. For example, ["12","a_b"]
     * becomes 12,"a_b", which the caller wraps in [ ].
     */
    private fun joinChildren(childrenList: List<String>): String {
        return childrenList.joinToString(separator = DELIMITER) { child ->
            if (child.contains("_")) {
                "\"$child\""
            } else {
                child
            }
        }
    }

    /**
     * Produces one JSON object. Double quotes are removed from the label instead of escaped, and
     * position and parent are written as strings.
     */
    private inner class AllCategoryEntry(private val children: String, private val id: String, private val label : String
                                         ,private val position : String, private val parent : String) {
        override fun toString(): String {
            return "{\"children\" : [$children],\"id\" : \"$id\",\"label\" : \"${label.replace("\"", "")}\"," +
                    "\"position\" :\"$position\",\"parent\" :\"$parent\"}"
        }
    }

    /**
     * Same format as AllCategoryEntry, but without children or parent.
     */
    private inner class TopCategoryEntry( private val id: String,
                                          private val label : String,private val position : String){
        override fun toString(): String {
            return "{\"id\" :\"$id\",\"label\" :\"${label.replace("\"", "")}\",\"position\" :\"$position\"}"
        }
    }

    companion object {
        private const val GET_ALL_CATEGORY = "GetAllCategoryRequestExecutor"
        private const val GET_ALL_CATEGORY_WORKER = "GetAllCategoryWorker"
        private const val GET_ALL_CATEGORY_WORKER_TAG = "GetAllCategoryWorker"

        /**
         * Both time keys are written only by schedule.
         */
        private const val LAST_REQUEST_TIME_GET_ALL_CATEGORY = "getAllCategoryLastRequestedTime"
        private const val NEXT_REQUEST_TIME_GET_ALL_CATEGORY = "getAllCategoryNextRequestedTime"
        private const val CATEGORIES = "categories"

        private const val DATA = "\"data\""
        private const val ADULT = "\"adult\""
        private const val KIDS = "\"kids\""
        private const val EBOOK = "\"ebook\""
        private const val AUDIOBOOK = "\"audiobook\""
        private const val ALL_CATEGORIES = "\"allCategories\""
        private const val TOP_CATEGORIES = "\"topCategories\""
        private const val DELIMITER = ","

        /**
         * Lives in the companion, so every executor instance shares this one thread.
         */
        private val executor = Executors.newSingleThreadExecutor()
    }

    class GetAllCategoryWorker(context: Context, workerParams: WorkerParameters)
        : Worker(context, workerParams) {

        companion object {
            @JvmStatic
            fun schedule(context: Context?, delayInMs: Long) {
                Log.d(GET_ALL_CATEGORY_WORKER,"Schedule for  24 hrs : ${IntentUtils.formatTime(delayInMs)}")
                // Both times come from separate currentTimeMillis calls and are written before the
                // work is enqueued.
                SettingsAccessor.setLongSetting(context,LAST_REQUEST_TIME_GET_ALL_CATEGORY, System.currentTimeMillis())
                SettingsAccessor.setLongSetting(context,NEXT_REQUEST_TIME_GET_ALL_CATEGORY,System.currentTimeMillis() + delayInMs)
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val getAllCategoryWorkerReq =
                    OneTimeWorkRequest.Builder(GetAllCategoryWorker::class.java)
                        .setInitialDelay(delayInMs, TimeUnit.MILLISECONDS)
                            .setConstraints(constraints)
                            .build()

                // With REPLACE, a newer schedule call cancels any still-pending run under the same
                // unique name. A null context throws here.
                WorkManager.getInstance(context!!).enqueueUniqueWork(
                    GET_ALL_CATEGORY_WORKER_TAG,
                    ExistingWorkPolicy.REPLACE,
                    getAllCategoryWorkerReq
                )
            }
        }

        /**
         * Returns success in every path, including after a caught exception, so WorkManager never
         * retries this work.
         */
        override fun doWork(): Result {
            Log.d(GET_ALL_CATEGORY_WORKER,"GetAllCategoryWorker : doWork");
            try
            {
                BnCloudRequestClient.connect(applicationContext,  object : BnCloudRequestClient.ServiceListener {

                    override fun onServiceConnectedBnCloudRequestSvc(cloudRequestManager: BnCloudRequestClient) {
                        Log.d(GET_ALL_CATEGORY_WORKER,"onServiceConnectedBnCloudRequestSvc");
                        // The request runs first, and then the next run is booked one day out.
                        // This callback is the only place in the worker that books the next run.
                        GetAllCategoryRequestExecutor(cloudRequestManager).execute5()
                        schedule(applicationContext,TimeUnit.DAYS.toMillis(1))
                    }

                    override fun onServiceDisconnectedBnCloudRequestSvc() {
                    }

                })
            }
            catch (exception : Exception){
                // On this path no next run is scheduled by the worker.
                Log.e(GET_ALL_CATEGORY_WORKER,"Exception while getting BnCloudRequestSvcManager",exception)
            }

            return Result.success()
        }
    }
}
