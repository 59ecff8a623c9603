/*
 * Builds a contact popup. onCreateView reads the "contact_id" argument, looks up that contact and
 * inflates the layout only when the lookup succeeds; onViewCreated then fills it through
 * setupContent. setupContent fetches the contact's phones, emails and WhatsApp numbers, turns each
 * into a list of clickable row views, hides the icon and arrow of each empty channel, and builds a
 * pager with one page per non-empty channel. The shared types list maps pager positions to
 * channels, so both swipes and icon taps end in a select method that moves the animated arrow and
 * writes the row count.
 */
package com.example.ugidnavar.favorites.contacts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.db.DBContact;
import com.quamelio.favorites.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactPopupFragment extends Fragment {
    /**
     * Set in onCreateView and null when the lookup fails; setupContent reads its id and name
     * without a null check.
     */
    private DBContact contact;

    /**
     * Stays null unless a contact was found. The hide, show-arrow and bindTabClicks methods all
     * look up their views inside it.
     */
    private View rootView;
    /**
     * Assigned in setupContent before any select method runs, because each select method writes
     * its list size here.
     */
    private TextView countText;

    /**
     * These start empty and are replaced in setupContent. ContactPagerAdapter stores whichever
     * list objects these fields hold when it is built.
     */
    private List<View> phoneViews = new ArrayList<>();
    private List<View> emailViews = new ArrayList<>();
    private List<View> whatsappViews  = new ArrayList<>();

    /**
     * Makes one row per number, showing the number. Its call icon dials the number, and its SMS
     * icon finishes the activity and then starts an SMS. An empty input returns an empty list
     * without touching the context.
     */
    private List<View> createPhoneViews(List<String> phones) {
        List<View> views = new ArrayList<>();

        if(phones.isEmpty()) return views;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final String phone : phones) {
            // Inflated with no parent, so each row is built on its own and later returned as-is by
            // the list adapter.
            View view = inflater.inflate(R.layout.popup_list_item, null);

            // phone
            TextView textItem = (TextView) view.findViewById(R.id.text_Item);
            textItem.setText(phone);
            ImageView callImg = (ImageView)view.findViewById(R.id.img_call);
            callImg.setImageResource(R.drawable.ic_phone_call);
            callImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getContext() is evaluated at click time, not when the row is built.
                    ContactHelper.call(getContext(),phone);
                }
            });

            // sms
            ImageView smsImg = view.findViewById(R.id.img_sms);
            smsImg.setImageResource(R.drawable.ic_sms);
            smsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the call button, this one runs getActivity().finish() before sending. The email
                    // and WhatsApp buttons do the same.
                    getActivity().finish();
                    ContactHelper.sendSms(getContext(),phone);
                }
            });

            views.add(view);
        }
        return views;
    }

    /**
     * Uses the same row layout as phones, with the img_call slot showing the email icon. A click
     * finishes the activity and then opens email for that address.
     */
    private List<View> createEmailViews(List<String> emails) {
        List<View> views = new ArrayList<>();

        if(emails.isEmpty()) return views;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView emailView    = new ListView(getContext());
        emailView.setScrollbarFadingEnabled(false);
        emailView.setBackgroundColor(Color.TRANSPARENT);

        for (final String email : emails) {
            // One row per address, in the order the lookup returned them.
            View view = inflater.inflate(R.layout.popup_list_item, null);
            TextView emailText = (TextView) view.findViewById(R.id.text_Item);
            emailText.setText(email);
            ImageView emailImg = (ImageView)view.findViewById(R.id.img_call);
            emailImg.setImageResource(R.drawable.ic_email_24dp);
            emailImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                    ContactHelper.sendEmail(getContext(), email);
                }
            });
            views.add(view);
        }
        return views;
    }

    private List<View> createWhatsappViews(List<String> whatsapps) {
        List<View> views = new ArrayList<>();

        if(whatsapps.isEmpty()) return views;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView whatsappView = new ListView(getContext());
        whatsappView.setScrollbarFadingEnabled(false);
        whatsappView.setBackgroundColor(Color.TRANSPARENT);

        for (final String whatsapp : whatsapps) {
            View view = inflater.inflate(R.layout.popup_list_item, null);
            TextView email = (TextView) view.findViewById(R.id.text_Item);
            // The null check applies only to the label; the click listener still receives the raw
            // value.
            email.setText(whatsapp != null ? whatsapp.replace("@s.whatsapp.net", "") : "");
            ImageView emailImg = (ImageView) view.findViewById(R.id.img_call);
            emailImg.setImageResource(R.drawable.ic_whatsapp);
            emailImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                    ContactHelper.openWhatsApp(getContext(), whatsapp);
                }
            });
            views.add(view);
        }
        return views;
    }

    /**
     * Needs contact and rootView to be set. onCreateView sets both only when the contact lookup returns
     * non-null.
     */
    private void setupContent(final View root) {
        ImageView imageView = (ImageView)root.findViewById(R.id.img_photo);
        countText = (TextView)root.findViewById(R.id.countText);

        // Loads the photo into the header image, using the _78sdp dimension for both width and
        // height.
        ContactHelper.loadContactImage(getContext(),
                contact.getContactId(),
                imageView,
                true,
                getContext().getResources().getDimensionPixelOffset(R.dimen._78sdp),
                getContext().getResources().getDimensionPixelOffset(R.dimen._78sdp));

        ((TextView)root.findViewById(R.id.text_name)).setText(contact.getName() !=null ? contact.getName() : contact.getPhoneEmail());


        // All three lookups use the same contact id. Their results must be non-null, because
        // isEmpty is called on each.
        List<String> phones = ContactHelper.getContactPhones(getContext(), contact.getContactId());
        List<String> emails = ContactHelper.getContactEmails(getContext(), contact.getContactId());
        List<String> whatsapps = ContactHelper.getWhatsAppNumbers(getContext(), contact.getContactId());

        boolean hasPhone     = !phones.isEmpty();
        boolean hasEmail     = !emails.isEmpty();
        boolean hasWhatsapp  = !whatsapps.isEmpty();

        // The order is fixed as phone, email, WhatsApp, and an entry's index equals its pager
        // page. For example, email and WhatsApp only gives [EMAIL, WHATSAPP], so email is page 0.
        final List<String> types = new ArrayList<>(); // Helps in clicking icon to scroll to proper page
        if (hasPhone) {
            types.add("PHONE_NUMBER");
        }
        if (hasEmail) {
            types.add("EMAIL");
        }
        if (hasWhatsapp) {
            types.add("WHATSAPP");
        }

        // Built before the adapter at 272, so the adapter captures these filled lists rather than
        // the empty initial ones.
        phoneViews = createPhoneViews(phones);
        emailViews = createEmailViews(emails);
        whatsappViews = createWhatsappViews(whatsapps);

        // Setup defaults
        // 1. What icons to show
        if (!hasWhatsapp) hideWhatsappIcon();
        // Icons are hidden before a tab is selected. The show-arrow methods leave GONE arrows
        // alone, so a hidden channel's arrow stays out of the layout.
        if (!hasEmail)    hideEmailIcon();
        if (!hasPhone)    hidePhoneIcon();

        // 2. What pages to show
        int firstPage = 0;
        // firstPage is a tab code (1 phone, 2 email, 3 WhatsApp), not a pager index. Phone wins
        // through 261. No phone and no email but WhatsApp gives 3; a contact with no channels
        // keeps 0.
        if (!hasPhone) {
            if (hasEmail) {
                firstPage = 2; // email
            } else if (!hasEmail && hasWhatsapp) {
                firstPage = 3; // whatsapp
            }
        }
        if (hasPhone) firstPage = 1; // phone

        // There is no case for 0. With no channels, no tab is selected, countText keeps its layout
        // text and the pager gets zero pages.
        switch (firstPage){
            case 1: selectPhoneTab();
                break;
            case 2: selectEmailTab();
                break;
            case 3: selectWhatsappTab();
                break;
        }

        // The child fragment manager is used because the page fragments live inside this fragment.
        ContactPagerAdapter adapter = new ContactPagerAdapter(getChildFragmentManager(), types);
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
        pager.setAdapter(adapter);
        // Keeps the arrow and count in step with swipes, using the same types list the adapter was
        // built from.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs once per page change. position stays below types.size() because the adapter
                // reports exactly that many pages.
                String type = types.get(position);
                switch (type){
                    case "PHONE_NUMBER":
                        selectPhoneTab();
                        break;

                    case "EMAIL" :
                        selectEmailTab();
                        break;

                    case "WHATSAPP" :
                        selectWhatsappTab();
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Bound after the pager has its adapter, because the click handlers move the pager.
        bindTabClicks(pager, types);
    }

    /**
     * Shows and animates the call arrow. The other arrows become INVISIBLE, keeping their space,
     * and their animation is stopped unless they are GONE, which keeps missing channels out of the
     * layout.
     */
    private void showPhoneArrow() {
        View arrowCall = rootView.findViewById(R.id.arrow_call);
        View arrowEmail = rootView.findViewById(R.id.arrow_email);
        View arrowWhatsApp = rootView.findViewById(R.id.arrow_whatsApp);

        arrowCall.setVisibility(View.VISIBLE);

        if (arrowEmail.getVisibility() != View.GONE) {
            arrowEmail.setVisibility(View.INVISIBLE);
            arrowEmail.clearAnimation();
        }
        if (arrowWhatsApp.getVisibility() != View.GONE) {
            arrowWhatsApp.setVisibility(View.INVISIBLE);
            arrowWhatsApp.clearAnimation();
        }

        animateArrow(arrowCall);
    }


    /**
     * The count is the number of phone rows; for example, two numbers show "2".
     */
    private void selectPhoneTab() {
        showPhoneArrow();
        String count = String.valueOf(phoneViews.size());
        countText.setText(count);
    }


    /**
     * Mirrors showPhoneArrow, with the email arrow as the visible one.
     */
    private void showEmailArrow() {
        View arrowCall = rootView.findViewById(R.id.arrow_call);
        View arrowEmail = rootView.findViewById(R.id.arrow_email);
        View arrowWhatsApp = rootView.findViewById(R.id.arrow_whatsApp);

        if (arrowCall.getVisibility() != View.GONE) {
            arrowCall.setVisibility(View.INVISIBLE);
            arrowCall.clearAnimation();
        }
        arrowEmail.setVisibility(View.VISIBLE);

        if (arrowWhatsApp.getVisibility() != View.GONE) {
            arrowWhatsApp.setVisibility(View.INVISIBLE);
            arrowWhatsApp.clearAnimation();
        }

        animateArrow(arrowEmail);
    }

    /**
     * Shows the email arrow and writes the number of email rows.
     */
    private void selectEmailTab() {
        showEmailArrow();
        String count = String.valueOf(emailViews.size());
        countText.setText(count);
    }

    /**
     * The phone icon always jumps to page 0, since phone is first in types whenever it exists and
     * its icon is GONE otherwise. The email and WhatsApp icons search types for their index. For
     * example, in [PHONE_NUMBER, WHATSAPP] the WhatsApp icon moves to page 1.
     */
    private void bindTabClicks(final ViewPager pager, final List<String> types) {
        rootView.findViewById(R.id.img_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoneTab();
                pager.setCurrentItem(0, true);
            }
        });
        rootView.findViewById(R.id.img_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmailTab();
                // If the type is absent, the loop ends without moving the pager, though the tab is
                // still selected.
                int i = 0;
                for (String type: types) {
                    if("EMAIL".equals(type)) {
                        pager.setCurrentItem(i, true);
                        break;
                    }
                    i++;
                }
            }
        });
        rootView.findViewById(R.id.img_whatsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWhatsappTab();
                int i = 0;
                for (String type: types) {
                    if("WHATSAPP".equals(type)) {
                        pager.setCurrentItem(i, true);
                        break;
                    }
                    i++;
                }
            }
        });
    }

    /**
     * GONE removes both the icon and its arrow from the layout. The show-arrow methods test for
     * GONE, so the arrow stays removed.
     */
    private void hidePhoneIcon() {
        rootView.findViewById(R.id.img_call).setVisibility(View.GONE);
        rootView.findViewById(R.id.arrow_call).setVisibility(View.GONE);
    }

    private void hideEmailIcon() {
        rootView.findViewById(R.id.img_email).setVisibility(View.GONE);
        rootView.findViewById(R.id.arrow_email).setVisibility(View.GONE);
    }

    private void hideWhatsappIcon() {
        rootView.findViewById(R.id.img_whatsApp).setVisibility(View.GONE);
        rootView.findViewById(R.id.arrow_whatsApp).setVisibility(View.GONE);
    }


    /**
     * Mirrors showPhoneArrow, with the WhatsApp arrow as the visible one.
     */
    private void showWhatsappArrow() {
        View arrowCall = rootView.findViewById(R.id.arrow_call);
        View arrowEmail = rootView.findViewById(R.id.arrow_email);
        View arrowWhatsApp = rootView.findViewById(R.id.arrow_whatsApp);

        if (arrowCall.getVisibility() != View.GONE) {
            arrowCall.setVisibility(View.INVISIBLE);
            arrowCall.clearAnimation();
        }
        if (arrowEmail.getVisibility() != View.GONE) {
            arrowEmail.setVisibility(View.INVISIBLE);
            arrowEmail.clearAnimation();
        }

        arrowWhatsApp.setVisibility(View.VISIBLE);
        animateArrow(arrowWhatsApp);
    }

    /**
     * Shows the WhatsApp arrow and writes the number of WhatsApp rows.
     */
    private void selectWhatsappTab() {
        showWhatsappArrow();
        String count = String.valueOf(whatsappViews.size());
        countText.setText(count);
    }


    /**
     * Bounces the arrow vertically from -15 to 15 pixels over 700 ms, reversing forever. It runs
     * until another show-arrow method clears it, and re-selecting the same tab restarts it from
     * the top.
     */
    private void animateArrow(View v) {
        TranslateAnimation trans = new TranslateAnimation(0, 0, -15, 15);
        trans.setDuration(700);
        trans.setRepeatCount(Animation.INFINITE);
        trans.setRepeatMode(Animation.REVERSE);
        // Keeps the final transform applied between repeats instead of snapping back.
        trans.setFillAfter(true);

        v.startAnimation(trans);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the field rootView, which is the same object onCreateView returned as the view.
        setupContent(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments, or when the lookup returns null, rootView stays null and null is
        // returned.
        if(getArguments() != null) {
            // Defaults to 0 when the "contact_id" key is absent, and that id is still looked up.
            long contactId = 0;
            if(getArguments().containsKey("contact_id")){
                contactId = getArguments().getLong("contact_id");
            }

            // Called synchronously inside onCreateView, so its running time delays the popup's
            // layout.
            contact = ContactHelper.getContactWithTimeout(getContext(), contactId);
            if(contact != null) {
                rootView = inflater.inflate(R.layout.popup_fragment, container, false);
            }
        }
        return rootView;
    }


    /**
     * Maps each page index to the row list for its type, following the order of types. getItem
     * wraps that list in a new ContactListFragment.
     */
    private class ContactPagerAdapter extends FragmentPagerAdapter {
        final int pageCount;
        /**
         * Keys run from 0 to pageCount - 1; a type string outside the three cases would leave its
         * index unmapped.
         */
        final Map<Integer, List<View>> pageViews = new HashMap<>();

        ContactPagerAdapter(FragmentManager fm, List<String> types) {
            // Only the visible page's fragment is moved to the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            pageCount = types.size();
            int i = 0;
            for (String type : types) {
                switch (type) {
                    case "PHONE_NUMBER":
                        pageViews.put(i, phoneViews);
                        break;
                    case "EMAIL":
                        pageViews.put(i, emailViews);
                        break;
                    case "WHATSAPP":
                        pageViews.put(i, whatsappViews);
                        break;
                }
                i++;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The same View objects are handed to every fragment built for this position.
            return new ContactListFragment(pageViews.get(position));
        }
    }
}
