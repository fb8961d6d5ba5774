/*
 * Lets the user browse writable folders and save one as the recording directory. The current
 * folder lives in mPath, which init seeds from FileUtils.getParentDir. onResume and each
 * successful move call refreshListItems, which rebuilds the list from mPath, updates the path
 * label and decides whether Save is allowed. Row 0 of a readable folder is a ".." entry that
 * climbs one level through goToParent, and any other row descends into that child. The action
 * bar's Save writes mPath to the pk_dir_path option and leaves.
 */
package com.torterio.recorder.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torterio.base.NS;
import com.torterio.base.activity.AdActivity;
import com.torterio.base.utils.FileUtils;
import com.torterio.base.utils.ToastUtils;
import com.torterio.recorder.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseDirActivity extends AdActivity implements AdapterView.OnItemClickListener {

	
	private static final String LOST_DIR = "LOST.DIR";
	private static final String KEY_PATH = "path";
	private static final String KEY_NAME = "name";
	private static final String DIR_MNT = "/mnt";
	private static final String DIR_ROOT = "/";
	private static final String DIR_PARENT = "..";

	ListView mList = null;
	/**
	 * Default start folder; init replaces it before the first refresh, and refreshListItems falls
	 * back to it when mPath no longer exists.
	 */
	String mPath = NS.SDCardPath;
	TextView mPathText;
	
	/**
	 * Rows backing the adapter; onItemClick reads KEY_PATH from it by position, so it must match
	 * what the list shows.
	 */
	List<Map<String,Object>> mListData;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_dir_activity);
        init();
    }
   

	public void init(){
		mPathText = (TextView)findViewById(R.id.choose_dir_path);
		mList = (ListView)findViewById(R.id.choose_dir_list_view);
		mPath = FileUtils.getParentDir(this);
	}
    

	@Override
	protected void initActionBar() {
		setActionBarEnable(true);
		setTitle(R.string.choose_dir);
		setBackActionEnable(true);
		setRightText(getString(R.string.save));
	}
	
	
	@Override
	public void onRightTextAction() {
		// Saves whatever folder is currently shown; the button is disabled at the roots checked in
		// refreshListItems.
		NS.saveOptionString(this, "pk_dir_path", mPath);
		ToastUtils.alert(this,R.string.operation_completed);
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshListItems();
	}


	private void refreshListItems() {
		// A folder that was deleted or unmounted would list nothing, so the SD card path is used
		// instead.
		if(!new File(mPath).exists()){
			mPath = NS.SDCardPath;
		}

		mListData = buildListForSimpleAdapter(mPath);
		SimpleAdapter adapter = new SimpleAdapter(this, mListData,
				R.layout.choose_dir_item, new String[] { KEY_NAME },
				new int[] { R.id.choose_dir_item_name });
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
		mList.setSelection(0);

		mPathText.setText(">" + mPath);
		
		// Save is disabled at /mnt, at / and at the SD card's parent, so none of those can be
		// chosen; any folder below them can.
		if(mPath.equals(DIR_MNT)||mPath.equals(DIR_ROOT)||mPath.equals(FileUtils.getSDCardParent()))
			setRightTextActionEnable(false);
		else
			setRightTextActionEnable(true);
	}


	private List<Map<String,Object>> buildListForSimpleAdapter(String path) {

		FileFilter ff = new FileFilter() {

			@Override
			public boolean accept(File file) {
				// Only readable, writable, non-hidden folders other than LOST.DIR are offered, so
				// every row is a folder the app can both list and write into.
				return (file.isDirectory() && !file.isHidden() && file.canRead()
						&& file.canWrite() && !file.getName().equals(LOST_DIR));
			}
		};
		
		File[] files = new File(path).listFiles(ff);	
		
		List<Map<String,Object>> list;
		// listFiles returns null when path is not a readable directory; the list is then empty,
		// without even the ".." row.
		if(files==null){
			list = new ArrayList<Map<String,Object>>(0);
		}else{
			list = new ArrayList<Map<String,Object>>(files.length);
			
			// The ".." row always sits at index 0 with an empty path; onItemClick relies on that
			// position rather than on the path.
			Map<String,Object> pmap = new HashMap<String,Object>();
			pmap.put(KEY_NAME, DIR_PARENT);
			pmap.put(KEY_PATH, "");
			list.add(pmap);
			
			for(File file:files){
				Map<String,Object> map = new HashMap<String,Object>();
				map.put(KEY_NAME, file.getName());
				map.put(KEY_PATH, file.getPath());
				list.add(map);				
			}
		}		
		
		return list;
	}

	private void goToParent() {


		File file = new File(mPath);
		File parentFile = file.getParentFile();
		
		// Climbing is refused when there is no parent, when already at /mnt, or when the parent
		// would be / or the SD card's parent. For example, from /storage the parent is /, so the
		// tap does nothing.
		if(parentFile==null||file.getPath().equals(DIR_MNT)||
				parentFile.getPath().equals(DIR_ROOT)||parentFile.getPath().equals(FileUtils.getSDCardParent())){
			
		}else{
			mPath = parentFile.getAbsolutePath();
			refreshListItems();
		}

		
	}
	

	public void close(){
		this.finish();	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the ".." row; any other position opens the folder stored in that row.
		if(position==0){
			goToParent();
		}else{
			mPath = (String) mListData.get(position).get(KEY_PATH);
			refreshListItems();
			
		}
	}

}
