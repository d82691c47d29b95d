/* Stand-in for the multi-image picker behind action "TaoTu.ACTION_MULTIPLE_PICK": lists the pictures in the
 * device's Pictures folder, lets the user tick up to "limit" of them and answers their paths as String[] "all_path". */
package taotu.picker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class MultiPickActivity extends Activity {
	private final List<File> pictures = new ArrayList<File>();
	private ListView list;
	private int limit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		limit = Integer.parseInt(getIntent().getStringExtra("limit"));
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles();
		List<String> names = new ArrayList<String>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase()
						.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
					pictures.add(file);
					names.add(file.getName());
				}
			}
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setPadding(20, 20, 20, 20);
		title.setText(pictures.isEmpty() ? "没有图片" : "选择图片（最多" + limit + "张）");
		root.addView(title);

		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list.getCheckedItemCount() > limit) {
					list.setItemChecked(position, false);
					Toast.makeText(MultiPickActivity.this, "最多选择" + limit + "张",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> paths = new ArrayList<String>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < pictures.size(); i++) {
					if (checked.get(i))
						paths.add(pictures.get(i).getPath());
				}
				setResult(RESULT_OK, new Intent().putExtra("all_path", paths.toArray(new String[0])));
				finish();
			}
		});
		root.addView(ok);
		setContentView(root);
	}
}
