/*
 * Main screen for a server service: it starts the service if it is not already running, shows
 * version, permission, ADB and remote-device status, and offers a switch that connects or
 * disconnects ADB, a mouse toggle and a list of stored client sessions that can be deleted. It
 * talks to the service only through broadcasts: sendRequest posts a bundle under this class's
 * name, and handleServiceIntent receives replies under the AdbController and DLRCServerService
 * action names while the screen is resumed. onResume sends rq_init_done and, when ADB is already
 * connected, also asks for the mouse and device state; each reply updates one part of the screen.
 * Four atomic flags are shared between callbacks: switchUpdating hides switch changes made from
 * code, initDone holds back switch flips until the init reply, adbReady picks the status text, and
 * exitConfirmed makes onPause request a service stop.
 */
package de.mileza.droidlauncherrcserver.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.mileza.droidlauncherrcserver.R;
import de.mileza.droidlauncherrcserver.server.DLRCServerService;
import de.mileza.droidlauncherrcserver.views.MouseToggleButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lorrinex.droidlauncher.remote.AboutDialog;
import net.lorrinex.droidlauncher.remote.AdbController;
import net.lorrinex.droidlauncher.remote.AppDialog;
import net.lorrinex.droidlauncher.remote.BaseActivity;
import net.lorrinex.droidlauncher.remote.BroadcastHelper;
import net.lorrinex.droidlauncher.remote.DeviceChecks;
import net.lorrinex.droidlauncher.remote.FileTransferService;
import net.lorrinex.droidlauncher.remote.PermissionUtils;
import net.lorrinex.droidlauncher.remote.RemoteController;
import net.lorrinex.droidlauncher.remote.RuntimeFlags;
import net.lorrinex.droidlauncher.remote.Session;
import net.lorrinex.droidlauncher.remote.SessionStore;

public class MainActivity extends BaseActivity implements View.OnClickListener, FileTransferService.ClientListener {
	
	public final String logTag = MainActivity.class.getCanonicalName();
	
	/**
	 * Set just before the switch is changed from code, so the change listener consumes it and
	 * ignores that one event; see setSwitchChecked.
	 */
	public final AtomicBoolean switchUpdating = new AtomicBoolean(false);
	/**
	 * Becomes true on the first rq_init_done reply and is not reset in this class; until then
	 * switch flips are not acted on.
	 */
	public final AtomicBoolean initDone = new AtomicBoolean(false);
	/**
	 * Holds the last result passed to onAdbStateResult; it chooses between the ready and finished
	 * texts when init completes.
	 */
	public final AtomicBoolean adbReady = new AtomicBoolean(false);
	/**
	 * Set when the user confirms leaving in the back dialog; onPause then asks the service to
	 * stop.
	 */
	public final AtomicBoolean exitConfirmed = new AtomicBoolean(false);
	
	/**
	 * Registered only between onResume and onPause, so broadcasts arriving while paused are not
	 * handled here.
	 */
	public BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleServiceIntent(intent);
		}
	};

	public TextView statusText;
	public ProgressBar statusProgressBar;

	public ImageView permissionStateImage, adbStateImage, remoteDevStateImage;
	public ProgressBar remoteDevStatePgBar, adbStatePgBar;
	/**
	 * The three remote-device views are looked up only on Amazon devices and stay null otherwise;
	 * a null remoteDevStateText is the test used to skip them.
	 */
	public TextView remoteDevStateText;
	public Switch enableSwitch;
	public MouseToggleButton mouseToggle;
	/**
	 * Static and false at start; startServer shows its toast only while it is true.
	 */
	public static boolean toastEnabled = false;

	public RemoteController controller;

	public ClientListAdapter clientAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same check decides below whether the remote-device views are read and whether the
		// share button is wired.
		if (DeviceChecks.isAmazonDevice(getPackageManager())) {
			setContentView(R.layout.activity_main_amazon);
		} else {
			setContentView(R.layout.activity_main);
		}
		
		this.controller = new RemoteController(this);

		RuntimeFlags.active = true;
		RuntimeFlags.visible = true;

		PackageInfo pInfo;

		TextView versionText = findViewById(R.id.versionText);
		// Kept invisible unless the package info lookup succeeds, so a NameNotFoundException
		// leaves no half-filled version line.
		versionText.setVisibility(View.INVISIBLE);
		PackageManager packMan = getPackageManager();
		try {
			pInfo = packMan.getPackageInfo(getPackageName(), 0);
			versionText.setText(String.format("Version:%s (%d)", pInfo.versionName, pInfo.versionCode));
			versionText.setVisibility(View.VISIBLE);
		} catch (PackageManager.NameNotFoundException e) {
		}

		statusText = findViewById(R.id.statusText);
		statusText.setText(String.format("Status: %s", getString(R.string.status_init_in_progress)));
		statusProgressBar = findViewById(R.id.statusProgressBar);
		statusProgressBar.setVisibility(View.VISIBLE);

		ImageButton devButton = findViewById(R.id.openDevButton);
		devButton.setOnClickListener(this);

		mouseToggle = findViewById(R.id.mouseToggleButton);
		// Each toggle reports the new state both to the local controller and to the service, as an
		// rq_set_mouse request carrying useNativeMouse.
		mouseToggle.setOnClickListener(new MouseToggleButton.OnToggleListener() {
			public void onToggle(View button, boolean state) {
				MainActivity.this.controller.setMouseEnabled(state);
				Bundle data = new Bundle();
				data.putString("request", "rq_set_mouse");
				data.putBoolean("useNativeMouse", state);
				sendRequest(data);
			}
		});
		// Disabled, with both arguments false, until the rq_init_mouse reply says whether the
		// feature is supported.
		mouseToggle.setButtonsEnabled(false, false);
		
		if (DeviceChecks.isAmazonDevice(getPackageManager())) {
			remoteDevStateText = findViewById(R.id.remoteDevStateText);
			remoteDevStateImage = findViewById(R.id.remoteDevStateImage);
			remoteDevStatePgBar = findViewById(R.id.remoteDevStatePgBar);
		}
		// Called on every device: without the Amazon views this hides the whole remote-device
		// layout instead.
		updateRemoteDevState(false);

		adbStateImage = findViewById(R.id.adbStateImage);
		adbStatePgBar = findViewById(R.id.adbStatePgBar);
		permissionStateImage = findViewById(R.id.permissionStateImage);
		enableSwitch = findViewById(R.id.enableButton);
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A flip made by setSwitchChecked ends here and clears the flag, so only user
				// flips reach the code below.
				synchronized (switchUpdating) {
					if (switchUpdating.get()) {
						switchUpdating.set(false);
						return;
					}
				}

				// wait for initialization
				synchronized (initDone) {
					// Waiting here would block the main thread, which delivers the rq_init_done
					// reply: the flip stays pending and handleServiceIntent replays it then.
					if (!initDone.get()) {
						return;
					}
				}
				// Turning on starts the connection at once, shows both spinners and marks the
				// controller connected before the outcome, which arrives later through
				// onAdbStateResult.
				if (isChecked) {
					String remoteHost = DeviceChecks.findRemoteHost(getPackageManager());
					AdbController.getInstance(MainActivity.this).connectAdb(remoteHost, 5555);
					showConnecting();
					showRemoteNotFound();
					controller.setAdbConnected(true);
				} else {
					// Turning off asks first in a dialog that cannot be cancelled by touch or
					// back: Disable disconnects, while Cancel puts the switch back on quietly
					// through setSwitchChecked.
					AppDialog.Builder builder = new AppDialog.Builder(new ContextThemeWrapper(MainActivity.this,
							R.style.VerificationCodeDialog));
					builder.setCancelable(false);
					builder.setTitle(R.string.disable_adb_title);
					builder.setMessage(R.string.disable_adb_message);
					builder.setPositiveButton(R.string.disable, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AdbController.getInstance(MainActivity.this).disconnect();
							controller.setAdbConnected(false);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSwitchChecked(true);
						}
					});
					builder.show();
				}
			}
		});

		// The share button is wired only outside the Amazon layout.
		if (!DeviceChecks.isAmazonDevice(getPackageManager())) {
			ImageButton shareButton = findViewById(R.id.shareButton);
			shareButton.setOnClickListener(this);
		}

		ImageButton infoButton = findViewById(R.id.infoButton);
		infoButton.setOnClickListener(this);

		ImageButton helpButton = findViewById(R.id.helpButton);
		helpButton.setOnClickListener(this);
		
		// Configure the list view
		SessionStore store = SessionStore.getInstance(getApplicationContext());
		// The list starts as a copy of the values of the stored user map, so its order follows
		// that map.
		this.clientAdapter = new ClientListAdapter(this, R.layout.row_clientlist, new ArrayList<Session>(store.loadUsers().values()));
		ListView clientList = findViewById(R.id.verifiedClientList);
		clientList.setAdapter(this.clientAdapter);
		clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteClientDialog(position);
			}
		});

		// The service is started only when no running service has this class name, so reopening
		// the screen does not start it twice.
		if (!isServiceRunning(DLRCServerService.class)) {
			startServer();
		}

	}
	
	@Override
	public void onDestroy() {
		// A destroy asks the service to stop, unless the screen is only recreated for a
		// configuration change such as a rotation.
		if (!isChangingConfigurations()) {
			requestServiceStop();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Both callbacks are detached before pausing; onResume attaches them again.
		BroadcastHelper.getInstance(this).unregister(serviceReceiver);
		FileTransferService.removeListener(this);
		// After a confirmed exit the stop request goes out here, before the screen is destroyed.
		synchronized (exitConfirmed) {
			if (exitConfirmed.get())
				requestServiceStop();
		}

		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered for the service's replies and session updates. Removed again in onPause.
		IntentFilter filters = new IntentFilter();
		filters.addAction(AdbController.class.getCanonicalName());
		filters.addAction(DLRCServerService.class.getCanonicalName());
		BroadcastHelper.getInstance(this).register(serviceReceiver, filters);
		FileTransferService.addListener(this);

		updatePermissionState();

		Bundle data = new Bundle();
		data.putString("request", "rq_init_done");
		sendRequest(data);

		// The switch and ADB icon follow the current connection state; setSwitchChecked keeps that
		// change from running the switch listener.
		boolean state = AdbController.isAdbConnected();
		setSwitchChecked(state);
		adbStateImage.setImageResource(state ? R.drawable.right_96x70 : R.drawable.wrong_96x70);

		// Mouse and device state are only asked for while ADB is connected; otherwise those
		// controls keep their disabled or hidden look.
		if (state) {
			Bundle mouseRequest = new Bundle();
			mouseRequest.putString("request", "rq_init_mouse");
			sendRequest(mouseRequest);

			Bundle deviceRequest = new Bundle();
			deviceRequest.putString("request", "rq_init_device");
			sendRequest(deviceRequest);
		}
		
		// Refresh the client list
		SessionStore store = SessionStore.getInstance(getApplicationContext());
		// Rebuilt on every resume so that it matches the store again, replacing the adapter made
		// in onCreate.
		this.clientAdapter = new ClientListAdapter(this, R.layout.row_clientlist, new ArrayList<Session>(store.loadUsers().values()));
		ListView clientList = findViewById(R.id.verifiedClientList);
		clientList.setAdapter(this.clientAdapter);
	}

	@Override
	public void onClick(View v) {
		Intent target;
		switch (v.getId()) {
		case R.id.openDevButton:
			try {
				// If starting this settings action throws, the second action below is tried; a
				// failure of both is ignored.
				target = new Intent("android.settings.APPLICATON_DEVELOPMENT_SETTINGS");
				startActivity(target);
			} catch (Exception e) {
				try {
					target = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
					startActivity(target);
				} catch (Exception e2) {
				}
			}
			break;
		// This button is only given a listener by updatePermissionState, and only while the
		// storage permission is missing.
		case R.id.openPermButton: {
			target = new Intent(this, PermReqActivity.class);
			startActivity(target);
			break;
		}
		case R.id.helpButton: {
			target = new Intent(this, HelpActivity.class);
			startActivity(target);
			break;
		}
		case R.id.shareButton: {
			target = new Intent();
			target.setAction(Intent.ACTION_SEND);
			target.putExtra(Intent.EXTRA_TEXT, getString(R.string.action_share_app_text));
			target.setType("text/plain");
			startActivity(target);
			break;
		}

		case R.id.infoButton: {
			// Stays empty if the lookup fails, so the about dialog still opens.
			String appVersionName = "";

			try {
				appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}

			final AboutDialog aboutDialog = AboutDialog.newInstance(appVersionName);
			aboutDialog.show(getSupportFragmentManager(), "aboutDialog");
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Two kinds of broadcast arrive here, told apart by action: ADB results carry their bundle
	 * under the bundle key, and service replies under the data key.
	 */
	public final void handleServiceIntent(Intent intent) {
		if (intent.getAction() != null && intent.getAction().equals(AdbController.class.getCanonicalName())) {
			Bundle bd = intent.getBundleExtra("bundle");
			if (bd == null) {
				return;
			}

			String request = bd.getString("request");
			// getInt returns 0 for a missing key, so a bundle without a positive adb_state_key
			// changes nothing.
			int stateKey = bd.getInt("adb_state_key");
			if (stateKey > 0) {
				boolean result = bd.getBoolean("result");
				onAdbStateResult(stateKey, request, result);
			}

		} else if (intent.getAction().equals(DLRCServerService.class.getCanonicalName())) {
			Bundle bd = intent.getBundleExtra("data");
			if (bd == null) {
				return;
			}

			// The reply to rq_init_done hides the startup spinner and replays a switch flip made
			// before it: the switch is put back and flipped again, which runs its listener.
			if (bd.getString("request").equals("rq_init_done")) {
				statusProgressBar.setVisibility(View.INVISIBLE);
				synchronized (adbReady) {
					statusText.setText(adbReady.get() ? R.string.status_ready : R.string.status_init_finished);
				}
				boolean flipPending;
				synchronized (initDone) {
					// getAndSet makes only the first reply able to replay a flip; a flip is
					// pending when the switch and the real connection disagree.
					flipPending = !initDone.getAndSet(true) && enableSwitch.isChecked() != AdbController.isAdbConnected();
				}
				if (flipPending) {
					// Example: the user turned the switch on before init while ADB was off, so
					// isChecked is true and connected is false; setSwitchChecked(false) resets it
					// quietly and toggle() turns it on again, this time reaching the connect path.
					setSwitchChecked(!enableSwitch.isChecked());
					enableSwitch.toggle();
				}
			} else if (bd.getString("request").equals("rq_init_device")) {
				updateRemoteDevState(bd.getBoolean("isFTVRemoteAvailable", false));
			} else if (bd.getString("request").equals("rq_init_mouse")) {
				// A missing key counts as unsupported; the controller's saved state is shown only
				// when the mouse is supported.
				boolean supported = bd.getBoolean("isNativeMouseAvailable", false);
				mouseToggle.setButtonsEnabled(supported, true);
				boolean active = controller.isMouseEnabled();
				if (supported)
					mouseToggle.setValue(active);
			}
		}
	}

	/**
	 * Returns false if the storage permission is not granted or the device lacks remote support,
	 * and shows the result as the permission icon; the permission row is hidden only once the
	 * permission is granted.
	 */
	public final boolean updatePermissionState() {
		boolean ready = true;
		if (PermissionUtils
				.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ready = false;

			ImageButton permissionButton = findViewById(R.id.openPermButton);
			permissionButton.setOnClickListener(this);

		} else {
			// hide permissionRequestLayout
			findViewById(R.id.permissionRequestLayout).setVisibility(View.GONE);
		}
		
		if (!DeviceChecks.hasRemoteSupport(getApplicationContext())) {
			ready = false;
		}
		
		permissionStateImage.setImageResource(ready ? R.drawable.right_96x70 : R.drawable.wrong_96x70);

		return ready;
	}
	
	/**
	 * Returns early when nothing would change: setChecked would then fire no listener, and a flag
	 * left set would swallow the next real user flip.
	 */
	public final void setSwitchChecked(boolean state) {
		if (state == enableSwitch.isChecked())
			return;
		synchronized (switchUpdating) {
			switchUpdating.set(true);
		}
		enableSwitch.setChecked(state);
	}
	
	/**
	 * Shows found or not found with the matching icon and ends the spinner; without the Amazon
	 * views it hides the remote-device layout instead.
	 */
	public final void updateRemoteDevState(boolean state) {
		if(remoteDevStateText == null) {
			findViewById(R.id.remoteDevLayout).setVisibility(View.GONE);
			return;
		}
		if (state) {
			remoteDevStateText.setText(R.string.remote_found);
			remoteDevStateImage.setImageResource(R.drawable.right_96x70);
		} else {
			remoteDevStateText.setText(R.string.remote_not_found);
			remoteDevStateImage.setImageResource(R.drawable.wrong_96x70);
		}
		remoteDevStateImage.setVisibility(View.VISIBLE);
		remoteDevStatePgBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * adbReady takes every result, whatever the state key; 1000 turns the switch on with the right
	 * icon and ready text, 1001 turns it off, disables the mouse buttons, shows the broken status
	 * and resets the remote-device row, and any other key only ends the spinner below.
	 */
	public final void onAdbStateResult(int state, String request, boolean result) {
		synchronized (adbReady) {
			adbReady.set(result);
		}
		switch (state) {
		case 1000:
			setSwitchChecked(true);
			adbStateImage.setImageResource(R.drawable.right_96x70);
			statusText.setText(R.string.status_ready);
			// A toast is shown only when the result names the request it answers.
			if (request != null) {
				showAdbToast(request, result);
			}
			break;
		case 1001:
			setSwitchChecked(false);
			mouseToggle.setButtonsEnabled(false, false);
			adbStateImage.setImageResource(R.drawable.wrong_96x70);
			statusText.setText(R.string.status_broken);
			if (request != null) {
				showAdbToast(request, result);
			}
			updateRemoteDevState(false);
			break;
			
		}

		adbStateImage.setVisibility(View.VISIBLE);
		adbStatePgBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Compares the fully qualified class name with the class of each running service and stops at
	 * the first match.
	 */
	public final boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * While searching, the not-found text is shown with a spinner in place of the icon; nothing
	 * happens without the Amazon views.
	 */
	public final void showRemoteNotFound() {
		if (remoteDevStateText != null) {
			remoteDevStateText.setText(R.string.remote_not_found);
			remoteDevStateImage.setVisibility(View.INVISIBLE);
			remoteDevStatePgBar.setVisibility(View.VISIBLE);
		}
	}

	public final void showConnecting() {
		adbStateImage.setVisibility(View.INVISIBLE);
		adbStatePgBar.setVisibility(View.VISIBLE);
		statusText.setText(R.string.status_connecting);
	}

	/**
	 * Only rq_connect and rq_disconnect produce a toast, chosen by whether the request succeeded;
	 * other requests stay silent.
	 */
	public final void showAdbToast(String request, boolean result) {
		if (request.equals("rq_connect")) {
			Toast.makeText(this, result ? R.string.adb_enabled : R.string.adb_enable_failed, Toast.LENGTH_LONG).show();
		} else if (request.equals("rq_disconnect")) {
			Toast.makeText(this, result ? R.string.adb_disabled : R.string.adb_disable_failed, Toast.LENGTH_LONG).show();
		}
	}

	public final void startServer() {
		if (toastEnabled) {
			Toast.makeText(this, getString(R.string.starting_text), Toast.LENGTH_SHORT).show();
		}

		Intent serviceIntent = new Intent(getApplicationContext(), DLRCServerService.class);
		startService(serviceIntent);

	}

	/**
	 * Requests go out as an intent whose action is this class's canonical name with the bundle
	 * under the data key; answers come back through handleServiceIntent.
	 */
	public final void sendRequest(Bundle data) {
		Intent intent = new Intent(MainActivity.class.getCanonicalName());
		intent.putExtra("data", data);
		BroadcastHelper.getInstance(this).send(intent);
	}
	
	public final void requestServiceStop() {
		Bundle data = new Bundle();
		data.putString("request", "rq_stop_service");
		sendRequest(data);
	}
	
	@Override
	public void onBackPressed() {
		// The dialog cannot be cancelled, so the user must pick Ok or Cancel; Cancel just closes
		// it.
		AppDialog.Builder builder = new AppDialog.Builder(new ContextThemeWrapper(this, R.style.VerificationCodeDialog));
		builder.setCancelable(false);
		builder.setTitle(R.string.close_app_title);
		builder.setMessage(R.string.close_app_message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				synchronized (exitConfirmed) {
					exitConfirmed.set(true);
				}
				// The inherited back handling runs only after Ok; when the screen then pauses,
				// onPause sees exitConfirmed and sends the stop request.
				MainActivity.super.onBackPressed();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * The clicked position is kept and the session is looked up only when Delete is pressed.
	 */
	public final void showDeleteClientDialog(int position) {
		AppDialog.Builder builder = new AppDialog.Builder(new ContextThemeWrapper(this, R.style.VerificationCodeDialog));
		builder.setIcon(R.drawable.ic_warning);
		builder.setCancelable(false);

		builder.setTitle(R.string.delete_client_auth_title);
		builder.setMessage(R.string.delete_client_auth_desc);
		
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Session client = MainActivity.this.clientAdapter.getItem(position);
				// The session is removed from FileTransferService first, then from the list on
				// screen.
				FileTransferService.initializeInstance(MainActivity.this.getApplicationContext()).removeSession(client);
				MainActivity.this.clientAdapter.remove(client);
				MainActivity.this.clientAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * Issued codes and disconnects are not shown on this screen, so these two listener methods do
	 * nothing.
	 */
	@Override
	public void onCodeIssued(String sessionId, int code) {
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * The adapter is changed on the UI thread through runOnUiThread, and the session is appended
	 * without checking for an existing entry.
	 */
	@Override
	public void onSessionUpdated(final Session client) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.this.clientAdapter != null) {
					MainActivity.this.clientAdapter.add(client);
					MainActivity.this.clientAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	
	/**
	 * Adapter class for the client list.
	 */
	public class ClientListAdapter extends ArrayAdapter<Session>{
		/**
		 * Taken from the adapter's own context once and reused for every row.
		 */
		public final LayoutInflater inflater;
		
		public ClientListAdapter(Context context, int resourceId, List<Session> items) {
			super(context, resourceId, items);
			this.inflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClientViewHolder holder;
			
			if (convertView == null) {
				convertView =  this.inflater.inflate(R.layout.row_clientlist, parent, false);
				holder = new ClientViewHolder();
				holder.deviceNameText = convertView.findViewById(R.id.client_devicename);
				holder.registeredText = convertView.findViewById(R.id.client_registered);
				holder.lastLoginText = convertView.findViewById(R.id.client_last_login);
				convertView.setTag(holder);
			} else {
				holder = (ClientViewHolder) convertView.getTag();
			}
			
			Session item = this.getItem(position);
			// The session payload is shown as the device name.
			holder.deviceNameText.setText(item.payload);
			
			// Registered shows the long date only, last login the long date with a short time,
			// both in the default locale; a null timestamp leaves its text empty.
			DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
			DateFormat timeFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
			
			String registeredString = "";
			String lastLoginString = "";
			if (item.sentAt != null) {
				registeredString = dateFormatter.format(item.sentAt);
			}
			if (item.receivedAt != null) {
				lastLoginString = timeFormatter.format(item.receivedAt);
			}		
			
			holder.registeredText.setText(registeredString);
			holder.lastLoginText.setText(lastLoginString);
			
			return convertView;
		}
		
		/** Wrapper to keep references to our UI elements.*/
		public class ClientViewHolder {
			public TextView deviceNameText;
			public TextView registeredText;
			public TextView lastLoginText;
		}
	}
}
