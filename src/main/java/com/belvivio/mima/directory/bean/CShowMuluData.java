/*
 * Holds a directory, a snapshot of its children that passed an optional FileFilter and then
 * VisibleFileFilter, and a separate list of chosen files. The snapshot is taken in the constructor
 * and replaced only by resetAllFiles, and the selection is not pruned when the snapshot changes.
 * Getters hand out the internal array and list themselves, so changes a caller makes show up here.
 */
package com.belvivio.mima.directory.bean;

import com.belvivio.mima.storage.filter.VisibleFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class CShowMuluData implements Serializable
{
	public static final String SHOW_MULU_DATA = "shwo_mulu_data";

	private static final long serialVersionUID = -3851895086105364143L;
	private File m_parentFile;
	private File[] m_allFiles;
	private ArrayList<File> m_selectedFiles;

	public CShowMuluData(File parentFile)
	{
		m_parentFile = parentFile;
		File[] selectFiles = m_parentFile.listFiles();

		VisibleFileFilter hiddenFilter = new VisibleFileFilter();
		m_allFiles = hiddenFilter.filter(selectFiles);
		m_selectedFiles = new ArrayList<File>();
	}

	public CShowMuluData(File parentFile, FileFilter filter)
	{
		m_parentFile = parentFile;
		File[] selectFiles = m_parentFile.listFiles(filter);
		VisibleFileFilter hiddenFilter = new VisibleFileFilter();
		m_allFiles = hiddenFilter.filter(selectFiles);
		m_selectedFiles = new ArrayList<File>();
	}

	/**
	 * Clears first so the selection ends up exactly equal to the current snapshot, with no
	 * leftovers from earlier picks.
	 */
	public boolean addAllToSelected()
	{
		m_selectedFiles.clear();
		return m_selectedFiles.addAll(Arrays.asList(m_allFiles));
	}

	/**
	 * No duplicate check: adding the same file twice keeps two entries, and deleteSelectedFile
	 * removes only the first of them.
	 */
	public boolean addSelectedFile(File file)
	{
		return m_selectedFiles.add(file);
	}

	public void deleteAllSelected()
	{
		m_selectedFiles.clear();
	}

	public boolean deleteSelectedFile(File file)
	{
		return m_selectedFiles.remove(file);
	}

	public File[] getAllFiles()
	{
		return m_allFiles;
	}

	public File getParentFile()
	{
		return m_parentFile;
	}

	public ArrayList<File> getSelectedFiles()
	{
		return m_selectedFiles;
	}

	public File[] resetAllFiles()
	{
		m_allFiles = new VisibleFileFilter().filter(m_parentFile.listFiles());
		return m_allFiles;
	}

	public File[] resetAllFiles(FileFilter filter)
	{
		m_allFiles = new VisibleFileFilter().filter(m_parentFile.listFiles(filter));
		return m_allFiles;
	}
}
