/*
 * Stand-in for a new process's database handle, until HostApplication forgets it with the other
 * singletons: the app opens its database once per process (BaseContentProvider's static helper),
 * and Robolectric would keep that handle, on the last test's file, from one test to the next.
 */
package standin;

public class FreshApplication extends HostApplication {

	@Override
	public void onCreate() {
		Restart.forgetDatabase();
		super.onCreate();
	}
}
