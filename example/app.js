// An app's use of the module: an account, requests, a tracker that records and uploads fixes, and
// a location's JSON and battery. Each server call answers with a success or failure event.
function show(e) {
	print(e.type + ' ' + e.endpoint + ' (' + e.status + '): ' + (e.error || JSON.stringify(e.response)));
}

var session = new LQSessionProxy();
session.addEventListener('success', show);
session.addEventListener('failure', show);

if (session.restoreSavedSession()) {
	print('restored the saved account of ' + (session.getUSerName() || 'an anonymous user'));
} else {
	session.createAnonymousUserAccount();
}
print('anonymous: ' + session.isAnonymous() + ', user name: ' + session.getUSerName());
session.setPushEnabled(true);
session.registerDeviceToken('device-token-1');
session.runGetRequest('account/profile');
print('push enabled: ' + session.isPushEnabled() + ', time stamp: ' + session.formatTimeStamp(1331000000000));

var tracker = new LQTrackerProxy();
tracker.setSession(session);
print('switched to PASSIVE: ' + tracker.setProfile('PASSIVE'));
tracker.configureForCurrentProfile();
print('tracker: ' + tracker.getStatus());
tracker.uploadLocationQueue();
print('tracker: ' + tracker.getStatus());
session.runAPIRequest('location/history', 'GET', {count: 2});

var location = new LQLocationProxy({latitude: 45.52, longitude: -122.68, accuracy: 35, battery: 80, date: 1331000000000});
print('location: ' + location.toJson() + ', accurate: ' + location.isAccurate());
location.setBattery(64);
print('battery: ' + location.getBattery() + ', device battery: ' + location.getSystemBatteryLevel());
