/*
 * Shows each DocumentsModel as a single text row holding its name without the extension. A new
 * listitem_filters view is inflated for every position, and convertView is not reused.
 */
package com.renviro.acnp2018.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.DocumentsModel;
import com.renviro.acnp2018.R;

import java.util.ArrayList;

public class DocumentArrayAdapter extends ArrayAdapter<DocumentsModel> {

    Context context;
    /**
     * This is the list passed to the constructor, and getView reads rows from it by position.
     */
    ArrayList<DocumentsModel> documentsList;
    TextView docName;
    String name;
    String fileName;

    public DocumentArrayAdapter(Context context, int resourceId, ArrayList<DocumentsModel> list) {
        super(context, resourceId, list);
        this.context = context;
        this.documentsList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = mInflater.inflate(R.layout.listitem_filters, parent,false);
        DocumentsModel doc = documentsList.get(position);
        docName = (TextView)vi.findViewById(R.id.list_filters);
        name = doc.getName();

        // Only the part after the last dot is dropped: "report.v2.pdf" becomes "report.v2" and
        // ".pdf" becomes an empty string. A name with no dot, or a null name, is shown unchanged.
        if (name != null && name.indexOf(".") > -1) {
            fileName = name.substring(0, name.lastIndexOf('.'));
        } else {
            fileName = name;
        }

        docName.setText(fileName);
        return vi;
    }
}
