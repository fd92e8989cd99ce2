/*
 * Fills a sectioned list in which each row is either a Section header or an AffiliatesModel entry,
 * and getView checks isSection to pick the layout and the holder. Headers show the section value
 * as text. Entry rows show the name family-first, the job title, the company, new-member and
 * speaker badges, and a profile picture. The shared ImageLoader fetches that picture from a URL
 * built from Config values and the entry's aff_id. A recycled view is reused only when its tag is
 * the holder last created for that row kind.
 */
package com.renviro.acnp2018.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.AffiliatesModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.Affiliate;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.Section;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AffiliatesArrayAdapter extends ArrayAdapter<Affiliate> {

    Context context;
    LayoutInflater inflater;
    protected ImageLoader imageLoader;
    protected Config config;
    /**
     * These per-row values are overwritten on every getView call and only carry data from the
     * model to the views within that call.
     */
    String firstName;
    String lastName;
    String title;
    String company;

    /**
     * These hold the last holder created or reused for each row kind. Holders compare by identity,
     * so a recycled view counts as a match only when its tag is this exact object. A view holding
     * the other kind's holder, or an older holder, is inflated afresh instead of being cast.
     */
    AffiliatesArrayAdapter.ViewHolderSection viewHolderSection;
    AffiliatesArrayAdapter.ViewHolderItem viewHolderItem;

    public AffiliatesArrayAdapter(Context context, int resourceId, ArrayList<Affiliate> list) {
        super(context, resourceId, list);
        this.context = context;
        // The inflater, the ImageLoader singleton and Config are fetched once here and shared by
        // every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        config = Config.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Affiliate rowItem = getItem(position);
        // Header rows are cast to Section and entry rows to AffiliatesModel, so every list item
        // must be one of those two types or the cast throws ClassCastException.
        if (rowItem.isSection()) {
            // Section header
            Section section = (Section) rowItem;
            if ( convertView == null || !convertView.getTag().equals(viewHolderSection) ) {
                convertView = inflater.inflate(R.layout.listview_section, parent, false);
                viewHolderSection = new AffiliatesArrayAdapter.ViewHolderSection();
                convertView.setTag(viewHolderSection);
            } else {
                // If not null, retrieve the holder
                viewHolderSection = (AffiliatesArrayAdapter.ViewHolderSection) convertView.getTag();
            }
            // The lookup runs on every call, including reuse, so the holder's field always points
            // into the current convertView.
            viewHolderSection.section = (TextView) convertView.findViewById(R.id.section);
            viewHolderSection.section.setText(String.valueOf(section.getSection()));

        } else {
            // AffiliateItem
            AffiliatesModel affiliatesItem = (AffiliatesModel) rowItem;
            firstName = affiliatesItem.getFname();
            lastName = affiliatesItem.getLname();
            title = affiliatesItem.getJtitle();
            company = affiliatesItem.getCompany();

            if ( convertView == null || !convertView.getTag().equals(viewHolderItem) ) {
                convertView = inflater.inflate(R.layout.listitem_affiliates, parent, false);
                viewHolderItem = new AffiliatesArrayAdapter.ViewHolderItem();
                convertView.setTag(viewHolderItem);
            } else {
                // If not null, retrieve the holder
                viewHolderItem = (AffiliatesArrayAdapter.ViewHolderItem) convertView.getTag();
            }
            viewHolderItem.title = (TextView) convertView.findViewById(R.id.affiliates_title);
            viewHolderItem.subTitle = (TextView) convertView.findViewById(R.id.affiliates_subTitle);
            viewHolderItem.description = (TextView) convertView.findViewById(R.id.affiliates_description);
            viewHolderItem.navArrow = convertView.findViewById(R.id.nav_arrow);
            viewHolderItem.speakerIcon = convertView.findViewById(R.id.speakerIcon);
            viewHolderItem.imageView = (ImageView) convertView.findViewById(R.id.list_image);
            viewHolderItem.newMember = (TextView) convertView.findViewById(R.id.is_new_id);

            // The three text views are null-checked, but navArrow, newMember and speakerIcon are
            // used directly below, so listitem_affiliates must contain those ids.
            if (viewHolderItem.title != null) {
                // Family name comes first: fname "Ann" and lname "Lee" give "Lee, Ann".
                viewHolderItem.title.setText(lastName + ", " + firstName);
            }

            if (viewHolderItem.subTitle != null) {
                viewHolderItem.subTitle.setText(title);
            }

            if (viewHolderItem.description != null) {
                viewHolderItem.description.setText(company);
            }

            // All three visibilities are set on every bind, because a reused view keeps whatever
            // state the previous row left on it.
            viewHolderItem.navArrow.setVisibility(View.VISIBLE);
            viewHolderItem.newMember.setVisibility(affiliatesItem.getIs_new_member() ? View.VISIBLE : View.GONE);
            viewHolderItem.speakerIcon.setVisibility(affiliatesItem.getIs_speaker() ? View.VISIBLE : View.GONE);

            // The query is appended to apiUrl plus the profilePicture path. For example, assocId
            // "A1", apiKey "k" and aff_id 57 give "?assoc_id=A1&api_key=k&aff_id=57".
            String imageUrl = config.apiUrl + config.profilePicture + String.format("?assoc_id=%s&api_key=%s&aff_id=%s",
                    config.assocId, config.apiKey, (affiliatesItem.getAff_id()));
            imageLoader.displayImage(imageUrl, viewHolderItem.imageView);
        }
        return convertView;
    }

    public static class ViewHolderSection {
        public TextView section;
    }

    public static class ViewHolderItem {
        public TextView title;
        public TextView subTitle;
        public TextView description;
        public View navArrow;
        public View speakerIcon;
        public ImageView imageView;
        public TextView newMember;
    }

}
