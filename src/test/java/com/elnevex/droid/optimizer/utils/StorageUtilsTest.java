/*
 * Checks how StorageUtils.addSecondaryStorages turns a mount table, read line by line from a
 * BufferedReader, into StorageInfo entries, given the primary storage path. It checks which
 * entries are kept, their order, their read-only flags and their display names.
 */
package com.elnevex.droid.optimizer.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class StorageUtilsTest {

	@Test
	public void secondaryStoragesAreTheCardsOfTheMountTable() throws Exception {
		// Of these six lines, only the fuse mount /storage/1234-5678 and the vfat /mnt/usbdisk may
		// be kept. The /data mount, the primary path passed in, the /mnt/media_rw vfat mount and
		// the tmpfs line must all be left out.
		String mounts = "/dev/block/dm-0 /data ext4 rw,nosuid 0 0\n"
				+ "/dev/fuse /storage/emulated/0 fuse rw,nosuid 0 0\n"
				+ "/dev/block/vold/179:65 /mnt/media_rw/1234-5678 vfat rw,dirsync 0 0\n"
				+ "/dev/fuse /storage/1234-5678 fuse rw,nosuid 0 0\n"
				+ "/dev/block/vold/8:1 /mnt/usbdisk vfat ro,dirsync 0 0\n"
				+ "tmpfs /mnt/secure tmpfs rw 0 0\n";
		List<StorageUtils.StorageInfo> list = new ArrayList<StorageUtils.StorageInfo>();

		StorageUtils.addSecondaryStorages(new BufferedReader(new StringReader(mounts)), "/storage/emulated/0", list);

		assertEquals(2, list.size());
		assertEquals("/storage/1234-5678", list.get(0).path);
		assertFalse(list.get(0).readonly);
		assertEquals("SD card", list.get(0).getDisplayName());
		assertEquals("/mnt/usbdisk", list.get(1).path);
		assertTrue(list.get(1).readonly);
		// Only the second card is numbered. Because its mount options begin with ro, it is also
		// both flagged and labelled read only.
		assertEquals("SD card 2 (read only)", list.get(1).getDisplayName());
	}
}
