package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.zennelor.nexsign.client.common_secure_lib.SmInteractionManager;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;

import java.util.ArrayList;
import java.util.List;

public final class SmStorageBackend implements SecureStorageApi {
    public final byte[] aaid;
    public final byte[] appId;
    public final int authType;
    public final SmInteractionManager smManager;
    public final int storageType;

    public SmStorageBackend(Context context, char storageChar, char authChar, byte[] aaid, byte[] appId) {
        int auth;
        switch (authChar) {
            case '\u0002':
                auth = 3;
                break;
            case '\u0004':
                auth = 1;
                break;
            case '\u0006':
                auth = 5;
                break;
            default:
                auth = 7;
                break;
        }
        this.authType = auth;
        this.storageType = storageChar == '4' ? 0 : storageChar == '2' ? 1 : 3;
        String dataDir = context.getApplicationInfo().dataDir;
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        this.aaid = aaid;
        this.appId = appId;
        this.smManager = new SmInteractionManager(context, dataDir, androidId.getBytes());

        if (this.storageType == 1) {
            this.smManager.setTaBinary(559200, "54750013000300030053445300010000", context);
        }
    }

    @Override
    public final byte[] signData(byte[] data, byte[] keyHandle, byte[] khaToken) {
        try {
            return khaToken != null
                    ? this.smManager.signData(0, this.storageType, this.authType, data, keyHandle, khaToken, this.aaid, this.appId)
                    : this.smManager.signData(1, this.storageType, this.authType, data, keyHandle, null, null, null);
        } catch (SecurityMgrErrorException e) {
            return null;
        }
    }

    @Override
    public final boolean remove(byte[] key) {
        try {
            return this.smManager.remove(this.storageType, key);
        } catch (SecurityMgrErrorException e) {
            return false;
        }
    }

    @Override
    public final short deregister(byte[] khaToken, byte[] keyHandle) {
        try {
            return this.smManager.destroyUserInfo(0, this.storageType, this.authType, khaToken, keyHandle, this.aaid, this.appId);
        } catch (SecurityMgrErrorException e) {
            return -1;
        }
    }

    @Override
    public final RegistrationInfoData generateRegInfo(byte[] khaToken, byte[] userName, byte[] aaid) {
        try {
            return this.smManager.generateRegInfo(this.storageType, this.authType, khaToken, userName, null, null, null, null, aaid, this.appId);
        } catch (SecurityMgrErrorException e) {
            return null;
        }
    }

    @Override
    public final boolean isExist(byte[] key) {
        try {
            return this.smManager.isExist(this.storageType, key);
        } catch (SecurityMgrErrorException e) {
            return false;
        }
    }

    @Override
    public final byte[] getUserName(byte[] keyHandle) {
        try {
            return this.smManager.getUsername(this.storageType, 6, keyHandle, this.aaid, this.appId);
        } catch (SecurityMgrErrorException e) {
            return null;
        }
    }

    @Override
    public final byte[] getData(byte[] key) {
        try {
            return this.smManager.getData(this.storageType, 6, key);
        } catch (SecurityMgrErrorException e) {
            return null;
        }
    }

    @Override
    public final List getUserNames(ArrayList keyHandles) {
        try {
            return this.smManager.getUsernameList(this.storageType, 6, keyHandles, this.aaid, this.appId);
        } catch (SecurityMgrErrorException e) {
            return null;
        }
    }

    @Override
    public final boolean store(byte[] key, byte[] data) {
        try {
            return this.smManager.store(this.storageType, 6, key, data);
        } catch (SecurityMgrErrorException e) {
            return false;
        }
    }

    @Override
    public final short deregisterAll(byte[] khaToken) {
        try {
            return this.smManager.destroyUserInfo(0, this.storageType, this.authType, khaToken, null, this.aaid, this.appId);
        } catch (SecurityMgrErrorException e) {
            return -1;
        }
    }

    @Override
    public final int nextSignCounter(byte[] keyHandle) {
        try {
            return this.smManager.getSignCounter(this.storageType, this.authType, keyHandle, this.aaid, this.appId);
        } catch (SecurityMgrErrorException e) {
            return -1;
        }
    }
}
