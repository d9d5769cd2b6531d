/*
 * Home screen with three offer entries and a contact link. Each offer opens OffersActivity and
 * passes a type label under the extra key "offresType". The contact entry opens a fixed web page
 * through an ACTION_VIEW intent.
 */
package dz.walidabel.ego;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class HomeFragment extends Fragment {
    private TextView freeFire , pubg ,netflix  ,contactMe;
    private View v ;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home, container, false);
        freeFire = v.findViewById(R.id.purchaseFreeFire);
        pubg = v.findViewById(R.id.purchasePubg);
        netflix = v.findViewById(R.id.purchaseNetflix);
        contactMe = v.findViewById(R.id.contactMe);

        // The label passed here is the exact string the receiving activity reads from the
        // "offresType" extra, so changing it changes which offers are requested.
        freeFire.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoToOffres("Free Fire");
            }
        });
        pubg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoToOffres("Pubg");
            }
        });
        netflix.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoToOffres("Netflix");
            }
        });



        contactMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on an https URI lets the system choose a browser or app. If nothing
                // can handle it, the exception is caught, the stack trace is printed, and the
                // click has no visible effect.
                try {
                    Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/example.page/"));
                    startActivity(facebook);
                }
                catch (ActivityNotFoundException e) {
                    e.printStackTrace();  // no installed app can open the link
                }
            }
        });
        return v;
    }

    /**
     * The extra key is spelled "offresType", and the receiver must read it with that same
     * spelling.
     */
    private void GoToOffres(String offresType) {
        Intent intent = new Intent(getActivity() , OffersActivity.class);
        intent.putExtra("offresType",offresType);
        startActivity(intent);
    }
}
