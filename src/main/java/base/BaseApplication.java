package base;

import android.app.Application;

/**
 * The app's Application base; App sets up the app's services on top of it.
 */
public class BaseApplication extends Application {
}
