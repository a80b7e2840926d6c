package com.dentalanywhere.dental;

interface UpdateListener {
	void handleUpdated();
}
