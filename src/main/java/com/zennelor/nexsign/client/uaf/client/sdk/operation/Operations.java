package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.client.sdk.SDKActivity;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import uaf.asm.client.CallbackOperation;
import uaf.asm.client.CheckPolicyOperation;
import uaf.asm.client.DiscoveryOperation;
import uaf.asm.client.ProcessMessageOperation;

/** UAF sub clients의 Operation 빌더 클래스입니다. */
public final class Operations {
    /**
     * 특정 설정 상태가 정책을 만족하는지 확인하기 위한 {@link CheckPolicyOperation} 객체를 생성합니다.
     *
     * @param activity {@link CheckPolicyOperation}과 연결될 {@link Activity} 객체
     * @param message JSON 형식의 UafMessage
     *
     * @return 생성된 {@link CheckPolicyOperation} 객체
     */
    public static Operation newCheckPolicy(Activity activity, UafMessage message) {
        // Without a callback the result is not reported through an OperationCallback.
        return new CheckPolicyOperation(activity, message, null);
    }

    /**
     * 특정 설정 상태가 정책을 만족하는지 확인하기 위한 {@link CheckPolicyOperation} 객체를 생성합니다.
     *
     * @param activity {@link CheckPolicyOperation}과 연결될 {@link Activity} 객체
     * @param message JSON 형식의 UafMessage
     * @param operationCallback {@link CheckPolicyOperation}의 결과를 받기 위한 {@link OperationCallback} 객체
     *
     * @return 생성된 {@link CheckPolicyOperation} 객체
     */
    public static Operation newCheckPolicy(Activity activity, UafMessage message, OperationCallback operationCallback) {
        return new CheckPolicyOperation(activity, message, operationCallback);
    }

    /**
     * 특정 설정 상태가 정책을 만족하는지 확인하는 작업을 시작합니다.
     *
     * @param callActivity 작업 수행 Context 객체
     * @param message JSON 형식의 UafMessage
     * @param channelBindings channel binding 정보
     * @param requestCode 호출된 Activity와 연결할 request code
     *
     * @return 항상 true
     */
    public static boolean newCheckPolicyWithListener(Context callActivity, String message, String channelBindings, int requestCode) {
        // Started from a plain Context, so no result can come back through onActivityResult; the
        // request code travels as an extra instead.
        Intent intent = new Intent(callActivity, SDKActivity.class);
        intent.putExtra("UAFIntentType", "CHECK_POLICY");
        intent.putExtra("channelBindings", channelBindings);
        intent.putExtra("message", message);
        intent.putExtra("requestCode", requestCode);
        // Android requires a new task when an Activity is started from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callActivity.startActivity(intent);
        return true;
    }

    /**
     * Return AuthenticatorInfo list for a given UAF Facet ID using Discover
     *
     * @param activity {@link DiscoveryOperation}과 연결될 {@link Activity} 객체
     *
     * @return 생성된 {@link DiscoveryOperation} 객체
     */
    public static Operation newDiscover(Activity activity) {
        return new DiscoveryOperation(activity, null);
    }

    /**
     * Return AuthenticatorInfo list for a given UAF Facet ID using Discover
     *
     * @param activity {@link DiscoveryOperation}과 연결될 {@link Activity} 객체
     * @param operationCallback {@link DiscoveryOperation}의 결과를 받기 위한 {@link OperationCallback} 객체
     *
     * @return 생성된 {@link DiscoveryOperation} 객체
     */
    public static Operation newDiscover(Activity activity, OperationCallback operationCallback) {
        return new DiscoveryOperation(activity, operationCallback);
    }

    /**
     * Discover 작업을 시작합니다.
     *
     * @param callActivity 작업 수행 Activity 객체
     * @param requestCode 호출된 Activity와 연결할 request code
     *
     * @return 항상 true
     */
    public static boolean newDiscoverOperation(Activity callActivity, int requestCode) {
        Intent intent = new Intent(callActivity.getBaseContext(), SDKActivity.class);
        intent.putExtra("UAFIntentType", "DISCOVER");
        // The result returns to callActivity's onActivityResult under this request code.
        callActivity.startActivityForResult(intent, requestCode);
        // Turns off the opening transition animation.
        callActivity.overridePendingTransition(0, 0);
        return true;
    }

    /**
     * Discover 작업을 시작합니다.
     *
     * @param callActivity 작업 수행 Context 객체
     * @param requestCode 호출된 Activity와 연결할 request code
     *
     * @return 항상 true
     */
    public static boolean newDiscoverOperationWithListener(Context callActivity, int requestCode) {
        Intent intent = new Intent(callActivity, SDKActivity.class);
        intent.putExtra("UAFIntentType", "DISCOVER");
        intent.putExtra("requestCode", requestCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callActivity.startActivity(intent);
        return true;
    }

    /**
     * Handle UAF Protocol Messages
     *
     * @param activity {@link ProcessMessageOperation}과 연결될 {@link Activity} 객체
     * @param requestCode 결과 code
     * @param message JSON 형식의 UAF Protocol Message
     *
     * @return 생성된 {@link ProcessMessageOperation} 객체
     */
    public static Operation newNotifyUafResult(Activity activity, int requestCode, UafMessage message) {
        // A null activity selects the constructor that takes no Activity.
        if (activity != null) {
            return new ProcessMessageOperation(activity, requestCode, message);
        }

        return new ProcessMessageOperation(requestCode, message);
    }

    /**
     * UAF Operation 수행을 위한 {@link CallbackOperation} 객체를 생성합니다.
     *
     * @param activity {@link CallbackOperation}과 연결될 {@link Activity} 객체
     * @param message JSON 형식의 {@link com.zennelor.nexsign.spec.uaf.protocol.UafMessage}
     * @param channelBinding JSON normalized FIDO-defined channel binding information
     * @param operationCallback {@link CallbackOperation}의 결과를 받기 위한 {@link OperationCallback} 객체
     *
     * @return 생성된 {@link CallbackOperation} 객체
     */
    public static Operation newProcessUafOperation(Activity activity, UafMessage message, String channelBinding, OperationCallback operationCallback) {
        return new CallbackOperation(activity, message, channelBinding, operationCallback);
    }

    /**
     * UAF Operation 작업을 시작합니다.
     *
     * @param activity 작업 수행 Activity 객체
     * @param message JSON 형식의 UafMessage
     * @param channelBindings channel binding 정보
     * @param requestCode 호출된 Activity와 연결할 request code
     *
     * @return 항상 true
     */
    public static boolean newProcessUafOperation(Activity activity, UafMessage message, String channelBindings, int requestCode) {
        // Unlike the discover and check-policy intents, no UAFIntentType extra is put here.
        Intent intent = new Intent(activity.getBaseContext(), SDKActivity.class);
        intent.putExtra("channelBindings", channelBindings);
        // The message is passed as JSON text, so message must not be null.
        intent.putExtra("message", message.toJson());

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    /**
     * UAF Operation 작업을 시작합니다.
     *
     * @param activity 작업 수행 Activity 객체
     * @param message JSON 형식의 UafMessage
     * @param channelBindings channel binding 정보
     * @param requestCode 호출된 Activity와 연결할 request code
     * @param nextPolicy next policy operation 사용 여부를 설정합니다.
     *
     * @return 항상 true
     */
    public static boolean newProcessUafOperation(Activity activity, UafMessage message, String channelBindings, int requestCode, boolean nextPolicy) {
        Intent intent = new Intent(activity.getBaseContext(), SDKActivity.class);
        intent.putExtra("channelBindings", channelBindings);

        intent.putExtra("message", message.toJson());
        // Read back under the "next_policy" key.
        intent.putExtra("next_policy", nextPolicy);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    /**
     * UAF internal operation 수행을 위한 {@link CallbackOperation} 객체를 생성합니다.
     *
     * @param activity {@link CallbackOperation}과 연결될 {@link Activity} 객체
     * @param message JSON 형식의 {@link com.zennelor.nexsign.spec.uaf.protocol.UafMessage}
     * @param channelBinding JSON normalized FIDO-defined channel binding information
     *
     * @return 생성된 {@link CallbackOperation} 객체
     *
     * @hide
     */
    public static Operation newProcessUafOperationInternal(Activity activity, UafMessage message, String channelBinding) {
        // Same as newProcessUafOperation but with no OperationCallback.
        return new CallbackOperation(activity, message, channelBinding, null);
    }

    /**
     * UAF Operation 작업을 시작합니다.
     *
     * @param callActivity 작업 수행 Context 객체
     * @param message JSON 형식의 UafMessage
     * @param channelBindings channel binding 정보
     * @param requestCode Intent와 연관된 request code
     * @param nextPolicy next policy operation 사용 여부를 설정합니다.
     *
     * @return 항상 true
     */
    public static boolean newProcessUafOperationWithListener(Context callActivity, UafMessage message, String channelBindings, int requestCode, boolean nextPolicy) {
        // Same extras as the Activity form plus requestCode, since there is no onActivityResult on
        // this path.
        Intent intent = new Intent(callActivity, SDKActivity.class);
        intent.putExtra("channelBindings", channelBindings);

        intent.putExtra("message", message.toJson());
        intent.putExtra("next_policy", nextPolicy);
        intent.putExtra("requestCode", requestCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callActivity.startActivity(intent);
        return true;
    }

    /**
     * All members are static; constructing this class always throws.
     */
    public Operations() {
        throw new AssertionError();
    }
}
