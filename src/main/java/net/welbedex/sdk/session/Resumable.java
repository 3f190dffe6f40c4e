/*
 * A single lifecycle hook that presenters receive when their view resumes.
 */
package net.welbedex.sdk.session;

public interface Resumable {

    void onResume();

}
