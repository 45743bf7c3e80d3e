/*
 * Connects the Play age signals check to Unity. The game calls init with the name of the receiving
 * object, then calls request for a real check or requestFake for a scripted one. Each outcome goes
 * back through UnitySendMessage: a JSON string to OnRequestSuccess, or the exception text to
 * OnRequestFailed. The object name is static and shared by all instances, but the context is per
 * instance, so init must be called on the same instance that later calls request.
 */
package com.lanrevo.nova.unity.plugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class AgeSignalsBridge {


    /**
     * Created lazily by getInstance, and the same instance is returned afterwards.
     */
    private static AgeSignalsBridge ageSignalsBridge;

    /**
     * Set by init and read only when a callback fires. A request started before a later init
     * therefore reports to the newer object.
     */
    static String gameObject;

    /**
     * Set by init. If request runs before init, it passes null to AgeSignalsManagerFactory.create.
     */
    private Context mContext;



    public static AgeSignalsBridge getInstance() {
        if (ageSignalsBridge == null) {
            ageSignalsBridge = new AgeSignalsBridge();
        }
        return ageSignalsBridge;
    }

    /**
     * Used only by requestFake. If any put throws, the remaining keys are skipped and the partial
     * JSON is still sent. For example, if mostRecentApprovalDate() returns null, toString throws
     * and only the first four keys go out.
     */
    private OnSuccessListener successListener = new OnSuccessListener<AgeSignalsResult>() {

        @Override
        public void onSuccess(AgeSignalsResult ageSignalsResult) {

            String installId = ageSignalsResult.installId();

            JSONObject data = new JSONObject();
            try {
                data.put("installId", installId);
                data.put("userStatus", ageSignalsResult.userStatus());
                data.put("ageLower", ageSignalsResult.ageLower());
                data.put("ageUpper", ageSignalsResult.ageUpper());
                data.put("mostRecentApprovalDate", ageSignalsResult.mostRecentApprovalDate().toString());
            } catch (Exception e) {
                Log.e("AgeSignalsBridge", "add json failure" + e.toString());
            }

            // 通知 C# 请求成功，并发送数据
            UnityPlayer.UnitySendMessage(gameObject, "OnRequestSuccess", data.toString());
        }
    };

    /**
     * Sends e.toString() to Unity, which holds the exception's class name and message, not a
     * structured payload.
     */
    private OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            // 通知 C# 请求失败，并发送错误信息
            UnityPlayer.UnitySendMessage(gameObject, "OnRequestFailed", e.toString());
        }
    };

    /**
     * Must be called before request, which needs mContext, and before any callback, which needs
     * gameObject.
     */
    public void init(String objName) {
        gameObject = objName;
        mContext = UnityPlayer.currentActivity.getApplicationContext();
    }

    /**
     * The result arrives asynchronously through the listeners. Exceptions thrown while creating
     * the manager or starting the task are caught here, so they also reach Unity as
     * OnRequestFailed.
     */
    public void request() {
        try {
            AgeSignalsManager ageSignalsManager = AgeSignalsManagerFactory.create(mContext);
            Task<AgeSignalsResult> checkAgeSignalsTask = ageSignalsManager.checkAgeSignals(
                    AgeSignalsRequest.builder().build());
            checkAgeSignalsTask
                    .addOnSuccessListener(ageSignalsResult -> {
                        String installId = ageSignalsResult.installId();

                        JSONObject data = new JSONObject();
                        try {
                            data.put("installId", installId);
                            data.put("userStatus", ageSignalsResult.userStatus());
                            data.put("ageLower", ageSignalsResult.ageLower());
                            data.put("ageUpper", ageSignalsResult.ageUpper());
                            data.put("mostRecentApprovalDate", ageSignalsResult.mostRecentApprovalDate().toString());
                        } catch (Exception e) {
                        }

                        // 通知 C# 请求成功，并发送数据
                        UnityPlayer.UnitySendMessage(gameObject, "OnRequestSuccess", data.toString());
                    })
                    .addOnFailureListener(e -> {
                        // 通知 C# 请求失败，并发送错误信息
                        UnityPlayer.UnitySendMessage(gameObject, "OnRequestFailed", e.toString());
                    });
        } catch (Exception e) {
            // 通知 C# 请求失败，并发送错误信息
            UnityPlayer.UnitySendMessage(gameObject, "OnRequestFailed", e.toString());
        }
    }

    /**
     * Takes a 1-based month because Calendar months start at 0; for example, 12 becomes 11, which
     * is December. The calendar starts from the current instant, so every field down to
     * milliseconds is cleared to get exact UTC midnight. Out-of-range values roll over under
     * Calendar's default lenient mode.
     */
    public static Date getUtcDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Each call builds its own fake manager and preloads one outcome chosen by type. It then runs
     * the check through the shared listeners. installId is used only by types 1 to 4.
     */
    public void requestFake(int type, String installId) {
        try {
            FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();

            switch (type) {
                // Types 1 and 2 differ only in userStatus, 1 versus 2, and both give ages 13 to 17
                // with no approval date.
                case 1: {
                    AgeSignalsResult ageSignalsResult = AgeSignalsResult.builder()
                            .setUserStatus(1)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setInstallId(installId)
                            .build();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult);
                }
                    break;
                case 2: {
                    AgeSignalsResult ageSignalsResult = AgeSignalsResult.builder()
                            .setUserStatus(2)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setInstallId(installId)
                            .build();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult);
                }
                    break;
                // Same as type 2, plus an approval date.
                case 3: {
                    AgeSignalsResult ageSignalsResult = AgeSignalsResult.builder()
                            .setUserStatus(2)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setMostRecentApprovalDate(getUtcDate(2025, 2, 1))
                            .setInstallId(installId)
                            .build();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult);
                }
                    break;
                // Same as type 3, but with userStatus 3.
                case 4: {
                    AgeSignalsResult ageSignalsResult = AgeSignalsResult.builder()
                            .setUserStatus(3)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setMostRecentApprovalDate(getUtcDate(2025, 2, 1))
                            .setInstallId(installId)
                            .build();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult);
                }
                    break;
                // Sets only userStatus 4, with no ages and no install id.
                case 5: {
                    AgeSignalsResult ageSignalsResult = AgeSignalsResult.builder()
                            .setUserStatus(4)
                            .build();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult);
                }
                    break;
                case 6: {
                    // Makes the check fail, so the outcome arrives at failureListener instead of
                    // successListener.
                    fakeAgeSignalsManager.setNextAgeSignalsException(new AgeSignalsException(-3));
                }
                    break;
                // Any other type, including 0 and negative values, gives a result with only
                // userStatus 0.
                default:{
                    AgeSignalsResult ageSignalsResult = AgeSignalsResult.builder()
                            .setUserStatus(0)
                            .build();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult);
                }
                    break;
            }

            Task<AgeSignalsResult> checkAgeSignalsTask = fakeAgeSignalsManager.checkAgeSignals(
                    AgeSignalsRequest.builder().build());
            // Uses the member listeners, so JSON build errors are logged here, unlike in request.
            checkAgeSignalsTask.addOnSuccessListener(successListener).addOnFailureListener(failureListener);

        } catch (Exception e) {
            // 通知 C# 请求失败，并发送错误信息
            UnityPlayer.UnitySendMessage(gameObject, "OnRequestFailed", e.toString());
        }
    }


}
