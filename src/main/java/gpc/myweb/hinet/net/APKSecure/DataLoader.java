package gpc.myweb.hinet.net.APKSecure;

import obvario.technique.Memory;

/**
 * Takes the RAM and storage readings after a boost on StartupThread, off the UI thread.
 * Main.refreshMemory/refreshStorage show them.
 */
final class DataLoader {
	final Main owner;
	int memoryPercent;
	int storagePercent;

	DataLoader(Main main) {
		owner = main;
	}

	void loadMemoryPercent() {
		memoryPercent = owner.memory.getMemoryUsedPercent();
	}

	void loadStoragePercent() {
		storagePercent = Memory.storageUsedPercent();
	}
}
