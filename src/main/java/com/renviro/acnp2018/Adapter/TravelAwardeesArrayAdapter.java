/*
 * Renders a list that mixes section headers and travel awardees, both typed as Affiliate, and
 * isSection decides which layout and view holder a position uses. Header rows show the section
 * value. Awardee rows show "Last, First", the job title, the company, a speaker icon when the
 * awardee is a speaker, and a profile picture that ImageLoader fetches from a URL built from
 * Config and the awardee's aff_id. The two holder types are kept in adapter fields and set as row
 * tags, and a tag identity check decides whether a recycled row can be reused.
 */
package com.renviro.acnp2018.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.TravelAwardeesModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.Affiliate;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.Section;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TravelAwardeesArrayAdapter extends ArrayAdapter<Affiliate> {

    Context context;
    LayoutInflater inflater;
    ViewHolderItem viewHolderItem;
    ViewHolderSection viewHolderSection;
    protected ImageLoader imageLoader;
    protected Config config;


    /**
     * Scratch values copied from the awardee being bound; they are rewritten for each awardee row.
     */
    String firstName, lastName, title, company;

    public TravelAwardeesArrayAdapter(Context mContext, int layoutResId, ArrayList<Affiliate> list) {
        super(mContext, layoutResId, list);
        context = mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        config = Config.getInstance(mContext);


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Affiliate listItem = getItem(position);

        if (listItem.isSection()) {

            Section section            = (Section) listItem;
            // A recycled row is reused only when its tag is the same ViewHolderSection object held
            // in the field. An awardee row's tag is a ViewHolderItem and never passes this test,
            // so a section layout is inflated instead.
            if (convertView == null || !convertView.getTag().equals(viewHolderSection)) {
                convertView = inflater.inflate(R.layout.listview_section, parent, false);
                viewHolderSection = new ViewHolderSection();
                convertView.setTag(viewHolderSection);
            } else {
                viewHolderSection = (ViewHolderSection) convertView.getTag();
            }
            viewHolderSection.section  = (TextView) convertView.findViewById(R.id.section);
            // String.valueOf turns whatever getSection returns into the header text.
            viewHolderSection.section.setText(String.valueOf(section.getSection()));

        } else {
            // Every entry that is not a section is cast to TravelAwardeesModel.
            TravelAwardeesModel awardee = (TravelAwardeesModel) listItem;

            // get the variables
            firstName = awardee.getFname();
            lastName = awardee.getLname();
            title = awardee.getJtitle();
            company = awardee.getCompany();

            // The same identity test as for sections, so a section row is never rebound as an
            // awardee row.
            if (convertView == null || !convertView.getTag().equals(viewHolderItem)) {
                convertView = inflater.inflate(R.layout.listitem_affiliates, parent, false);
                viewHolderItem = new ViewHolderItem();
                convertView.setTag(viewHolderItem);
            } else {
                viewHolderItem = (ViewHolderItem) convertView.getTag();
            }

            // init ui variables
            viewHolderItem.title = (TextView) convertView.findViewById(R.id.affiliates_title);
            viewHolderItem.subTitle = (TextView) convertView.findViewById(R.id.affiliates_subTitle);
            viewHolderItem.description = (TextView) convertView.findViewById(R.id.affiliates_description);
            viewHolderItem.navArrow = convertView.findViewById(R.id.nav_arrow);
            viewHolderItem.speakerIcon = convertView.findViewById(R.id.speakerIcon);
            viewHolderItem.imageView = (ImageView) convertView.findViewById(R.id.list_image);
            viewHolderItem.newMember = (TextView) convertView.findViewById(R.id.is_new_id);


            // set the values on the ViewHolder
            if (viewHolderItem.title != null) viewHolderItem.title.setText(lastName + ", " + firstName);
            // Each text is set only when its view exists in the inflated layout; the title line
            // above reads "L, F" for last name "L" and first name "F".
            if (viewHolderItem.subTitle != null) viewHolderItem.subTitle.setText(title);
            if (viewHolderItem.description != null) viewHolderItem.description.setText(company);

            // travel awardees are never marked as new
            viewHolderItem.newMember.setVisibility(View.GONE);
            // Visibility is set explicitly on each bind because the row may be a reused one.
            viewHolderItem.navArrow.setVisibility(View.VISIBLE);

            //set if the user is a speaker
            viewHolderItem.speakerIcon.setVisibility(awardee.getIs_speaker() ? View.VISIBLE : View.GONE);

            // set the profile picture
            String strUrl = config.apiUrl + config.profilePicture +
                    String.format("?assoc_id=%s&api_key=%s&aff_id=%s", config.assocId, config.apiKey, awardee.getAff_id());
            // The query string carries assoc_id, api_key and aff_id. ImageLoader loads the picture
            // asynchronously into the row's image view, so a reused row has the new awardee's URL
            // requested for it.
            imageLoader.displayImage(strUrl, viewHolderItem.imageView);

        }




        return convertView;


    }

    public static class ViewHolderItem {
        // Init the view holder vars
        public TextView title;
        public TextView subTitle;
        public TextView description;
        public ImageView imageView;
        public TextView newMember;
        public View navArrow;
        public View speakerIcon;
    }

    public static class ViewHolderSection {
        // Init the view holder vars
        public TextView section;
    }

}
