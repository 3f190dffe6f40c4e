/*
 * Checks that constructing CXUser initialises the SDK: the framework gets its result, the first
 * request sent is init, and LoginManager picks up the reply's event-log flag and the account
 * already in the local database.
 */
package net.welbedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import net.welbedex.sdk.data.local.CXDatabase;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.session.LoginManager;
import net.welbedex.usdk.impl.CXUser;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void cxUserInitialisesTheSdk() {
        server.reportEventLog = true;
        // Inserted before CXUser is built, so init finds a cached account.
        CXDatabase.getInstance(activity).userDao().insert(new UserEntity("1", "cx100001", "pw", 1L, false));

        new CXUser(activity);

        assertEquals(Collections.singletonList(1), usdk.resultCodes);
        assertNotNull(usdk.initResult);
        // The "init" reply's flag and the cached account, read through LocalStore.
        await(() -> LoginManager.getInstance().isEventLogEnabled() && LoginManager.getInstance().hasCachedAccount());
        assertEquals("init", server.requests.get(0).get("path").getAsString());
    }
}
