package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.zennelor.nexsign.client.common_secure_lib.SmInteractionManager;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;

import java.util.ArrayList;
import java.util.List;

public final class SmStorageBackend implements SecureStorageApi {
    public final byte[] keyData;
    public final byte[] keyExtra;
    public final int authType;
    public final SmInteractionManager smManager;
    public final int storageType;

    public SmStorageBackend(Context context, char storageChar, char authChar, byte[] data, byte[] extra) {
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
        this.keyData = data;
        this.keyExtra = extra;
        this.smManager = new SmInteractionManager(context, dataDir, androidId.getBytes());

        if (this.storageType == 1) {
            this.smManager.setTaBinary(559200, "54750013000300030053445300010000", context);
        }
    }

    @Override
    public final byte[] signData(byte[] key, byte[] data, byte[] param) {
        try {
            return param != null
                    ? this.smManager.signData(0, this.storageType, this.authType, key, data, param, this.keyData, this.keyExtra)
                    : this.smManager.signData(1, this.storageType, this.authType, key, data, null, null, null);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return null;
        }
    }

    @Override
    public final boolean remove(byte[] key) {
        try {
            return this.smManager.remove(this.storageType, key);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return false;
        }
    }

    @Override
    public final short computeChecksum(byte[] key, byte[] data) {
        try {
            return this.smManager.destroyUserInfo(0, this.storageType, this.authType, key, data, this.keyData, this.keyExtra);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return -1;
        }
    }

    @Override
    public final RegistrationInfoData parseRegistration(byte[] key, byte[] data, byte[] param) {
        try {
            return this.smManager.generateRegInfo(this.storageType, this.authType, key, data, null, null, null, null, param, this.keyExtra);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return null;
        }
    }

    @Override
    public final boolean isExist(byte[] key) {
        try {
            return this.smManager.isExist(this.storageType, key);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return false;
        }
    }

    @Override
    public final byte[] hashData(byte[] key) {
        try {
            return this.smManager.getUsername(this.storageType, 6, key, this.keyData, this.keyExtra);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return null;
        }
    }

    @Override
    public final byte[] getData(byte[] key) {
        try {
            return this.smManager.getData(this.storageType, 6, key);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return null;
        }
    }

    @Override
    public final List buildRecordList(ArrayList items) {
        try {
            return this.smManager.getUsernameList(this.storageType, 6, items, this.keyData, this.keyExtra);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return null;
        }
    }

    @Override
    public final boolean store(byte[] key, byte[] data) {
        try {
            return this.smManager.store(this.storageType, 6, key, data);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return false;
        }
    }

    @Override
    public final short readShort(byte[] key) {
        try {
            return this.smManager.destroyUserInfo(0, this.storageType, this.authType, key, null, this.keyData, this.keyExtra);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return -1;
        }
    }

    @Override
    public final int getLength(byte[] key) {
        try {
            return this.smManager.getSignCounter(this.storageType, this.authType, key, this.keyData, this.keyExtra);
        } catch (SecurityMgrErrorException e) {
            e.getResult();
            return -1;
        }
    }
}
