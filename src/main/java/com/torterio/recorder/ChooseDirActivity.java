/*
 * Lets the user browse folders and store one as the chosen directory. mPath holds the folder being
 * shown: init seeds it from NF, and onResume and every navigation step rebuild the list from it.
 * When the folder can be listed, position 0 of the list is the parent entry. Tapping an entry or
 * pressing back moves mPath down or up, and the confirm button saves mPath under pk_dir_path
 * before closing.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torterio.base.NF;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择目录页面
 */
public class ChooseDirActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{

	private static final String	KEY_NAME	= "name";
	private static final String	KEY_PATH	= "path";
	private static final String	LOST_DIR	= "LOST.DIR";
	private static final String	DIR_PARENT	= "..";
	private static final String	DIR_ROOT	= "/";
	private static final String	DIR_MNT		= "/mnt";

	ListView					mList		= null;
	Button						mSureBtn;
	Button						mCancelBtn;
	TextView					mPathText;

	/**
	 * This start value is replaced in init, and refreshListItems falls back to it when the current
	 * path no longer exists.
	 */
	String						mPath		= NF.SDCardPath;
	List<Map<String, Object>>	mListData;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_dir);
		init();
	}

	/** 初始化 */
	public void init()
	{
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.choose_dir);
		
		mPathText = (TextView) this.findViewById(R.id.choose_dir_path);
		mList = (ListView) this.findViewById(R.id.choose_dir_list_view);
		mSureBtn = (Button) this.findViewById(R.id.choose_dir_sure_btn);
		mSureBtn.setOnClickListener(this);
		mCancelBtn = (Button) this.findViewById(R.id.choose_dir_cancel_btn);
		mCancelBtn.setOnClickListener(this);

		mPath = NF.getParentDir(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshListItems();

	}

	/** 刷新列表 */
	private void refreshListItems()
	{
		File path = new File(mPath);
		if (!path.exists())
		{
			mPath = NF.SDCardPath;
		}
		mListData = buildListForSimpleAdapter(this.mPath);
		SimpleAdapter adapter = new SimpleAdapter( this, mListData,
				R.layout.choose_dir_item, new String[] { KEY_NAME},
				new int[] {R.id.choose_dir_item_name });
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
		mList.setSelection(0);
		this.mPathText.setText(">" + this.mPath);
		// Confirm is disabled at /, /mnt and the value from NF.getSDCardParent(), so none of these
		// top levels can be saved as the directory.
		if (mPath.equals(DIR_MNT) || mPath.equals(DIR_ROOT) || mPath.equals(NF.getSDCardParent()))
		{
			mSureBtn.setEnabled(false);
		}
		else
		{
			mSureBtn.setEnabled(true);
		}
	}

	/**列表数据*/
	private List<Map<String, Object>> buildListForSimpleAdapter(String directoryPath)
	{
		FileFilter ff = new FileFilter()
		{
			public boolean accept(File pathFile)
			{
				// Only visible folders that are both readable and writable are listed, and
				// LOST.DIR is skipped; plain files never appear.
				return pathFile.isDirectory() && !pathFile.isHidden() && pathFile.canRead()
						&& pathFile.canWrite() && !pathFile.getName().equals(LOST_DIR);
			}
		};
		File path = new File(directoryPath);
		File[] files = path.listFiles(ff);
		List<Map<String, Object>> directoryList;
		// listFiles returns null when the path cannot be listed as a directory; the list is then
		// empty and has no parent entry either.
		if (files == null)
		{
			directoryList = new ArrayList<Map<String, Object>>(0);
		}
		else
		{
			directoryList = new ArrayList<Map<String, Object>>(files.length);
			// The '..' entry carries an empty path; onItemClick never reads it and handles
			// position 0 by calling goToParent.
			Map<String, Object> parentMap = new HashMap<String, Object>();
			parentMap.put(KEY_NAME, DIR_PARENT);
			parentMap.put(KEY_PATH, "");
			directoryList.add(parentMap);

			for (File file : files)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_NAME, file.getName());
				map.put(KEY_PATH, file.getPath());
				directoryList.add(map);
			}
		}
		return directoryList;
	}

	/**上一层*/
	private void goToParent()
	{
		File file = new File(mPath);
		File parentFile = file.getParentFile();
		// Moves up only if a parent exists, the current folder is not /mnt and the parent is not
		// /. For example, /mnt/sdcard/Music moves to /mnt/sdcard, while /mnt and /sdcard stay
		// where they are.
		if ((parentFile != null) && (!file.getPath().equals(DIR_MNT)) && (!parentFile.getPath().equals(DIR_ROOT) && (!parentFile.equals(NF.getSDCardParent()))))
		{
			mPath = parentFile.getAbsolutePath();
			refreshListItems();
		}
	}

	/** 关闭 */
	public void close()
	{
		finish();
	}

	/** 返回键监听 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Back is consumed to go up one level, so it never closes this screen; repeated events
		// from a held key go to the default handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			this.goToParent();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 列表项目点击监听 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		if (position == 0)
		{
			this.goToParent();
		}
		else
		{
			// Other positions hold the child path stored by buildListForSimpleAdapter, so the list
			// is rebuilt one level deeper.
			mPath = (String) this.mListData.get(position).get(KEY_PATH);
			refreshListItems();
		}
	}

	/** 按钮监听 */
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.choose_dir_sure_btn:
			// Saves the folder currently shown, which is the one whose contents are listed.
			NF.saveOptionString(this, "pk_dir_path", mPath);
			NF.alert(this, R.string.operation_completed);
			close();
			break;
		case R.id.choose_dir_cancel_btn:
			close();
			break;
		}
	}
}
