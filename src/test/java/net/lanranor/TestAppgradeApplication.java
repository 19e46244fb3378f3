package net.lanranor;

/**
 * The app under test. Robolectric gives every test a new application and a new data directory, but
 * the process, and with it the singletons, lives on: they are let go first.
 */
public class TestAppgradeApplication extends AppgradeApplication {

    @Override
    public void onCreate() {
        AppgradeTestCase.releaseSingletons();
        super.onCreate();
    }
}
