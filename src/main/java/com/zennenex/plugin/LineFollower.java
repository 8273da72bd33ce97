package com.zennenex.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import com.zennenex.plugin.manager.PluginManager;
import com.zennenex.plugin.model.PluginInfo;

import talvetro.adlib.R;

import java.io.File;
import java.io.IOException;

public class LineFollower extends Activity {

	ListView listView;
	PluginAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginAPI.bindPlayerIdAndUdid(getApplicationContext(), "123456");
		setContentView(R.layout.activity_preview);

		listView = findViewById(R.id.list);

		adapter = new PluginAdapter(this);
		listView.setAdapter(adapter);
		TaskExecutor.getInstance().executor.execute(new MenuActionTask(this));

		Button startButton = findViewById(com.talvetro.subwaysurf.google.R.raw.cpush);
		startButton.setOnClickListener(new StartButtonListener(this));

		Button button = findViewById(R.id.exit);
		button.setOnClickListener(new ExitButtonListener(this));
	}

	void addLocalPlugin(String apkName, String pkg, String entry, int type,
			int isFullScreen, String libDir, int pid) throws IOException {
		File pluginApk = new File(com.zennenex.plugin.util.PluginPaths.getPluginDir()
				+ apkName);
		if (pluginApk.exists()) {
			pluginApk.delete();
		}

		File stagedApk = new File(com.zennenex.plugin.util.PluginPaths
				.getApkPath(getApplicationContext()));
		if (stagedApk.exists()) {
			stagedApk.delete();
		}

		File pluginDir = new File(com.zennenex.plugin.util.PluginPaths.getPluginDir() + pkg);
		deleteFile(pluginDir);

		PluginAPI.addLocalPlugin(getApplicationContext(), apkName,
				entry, type, isFullScreen, libDir, pid);

		PluginInfo pluginInfo = PluginManager.getInstance(getApplicationContext())
				.getRegistry().findByPackage(pkg);

		pluginInfo.setState(1);
		pluginInfo.setIconUrl("http://www.99danji.com/uploadfile/2015/0730/20150730032734432.png");
		pluginInfo.setGameName("FlappyBird");
		pluginInfo.setFlag(1);

		com.zennenex.plugin.util.PluginInfoStore.save(getApplicationContext(),
				pluginInfo);
	}

	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.xml.provider_paths, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		TaskExecutor.getInstance().executor.execute(new MenuActionTask(this));
		return super.onOptionsItemSelected(item);
	}

}
