package com.dentalanywhere.dental;

import com.dentalanywhere.dental.UpdateListener;

interface UpdaterApi {
	void addListener(UpdateListener listener);
	void removeListener(UpdateListener listener);
}
