/*
 * Lets an admin list, add, edit and delete offers stored as children of the "Admin Offers" node in
 * Firebase Realtime Database. onCreate sets up a fixed set of three categories and wires the
 * floating button to a bottom sheet that pushes new records. It also attaches a persistent
 * listener that rebuilds mListe, plus the parallel key list mKeys, and installs a new RecyclerView
 * adapter on every change. Tapping a row passes that row's key to showChangeOfferDialog, which
 * looks the key up once to overwrite or remove the record. That write then triggers the persistent
 * listener, which refreshes the list. The chosen categories travel through the fields category and
 * categoryModified, which the spinner listeners set before the save buttons read them.
 */
package dz.walidabel.ego.Admin;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import dz.walidabel.ego.Offre;
import dz.walidabel.ego.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Offres extends AppCompatActivity {
private RecyclerView ordersRecylerView;
private FloatingActionButton fab;
/**
 * Offers decoded from the latest snapshot, in snapshot order; mKeys holds each offer's push key at
 * the same index, so both lists are cleared and filled together.
 */
private ArrayList<Offre> mListe ;
    private ArrayList<String> mKeys ;
    private ValueEventListener listener ;
    private AdminOffresAdapter adapter;
    private DatabaseReference mRef ;
    private Offre boundOffre ;
    /**
     * Scratch values shared between dialogs and their click handlers: category comes from the add
     * sheet's spinner, name and price are read when adding, and newName and newPrice when editing.
     */
    private String category , name , price , newName , newPrice ;
    /**
     * Spinner adapter over mCategoryList; each add sheet replaces it with a fresh instance over
     * the same list, and the edit dialog reuses whichever instance is current.
     */
    private  CategoryAdapter mAdapter;
    private ArrayList<Category> mCategoryList;
    /**
     * Category chosen in the edit dialog's spinner; the edit writes this value rather than the
     * offer's stored category.
     */
    private String categoryModified ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offres);
        // The categories shown in both spinners; a name must match a case label in
        // onBindViewHolder for its rows to get an image.
        mCategoryList = new ArrayList<>();
        mCategoryList.add(new Category("Pubg",R.drawable.pubg));

        mCategoryList.add(new Category("Free Fire",R.drawable.freefire));

        mCategoryList.add(new Category("Netflix",R.drawable.netflix));

        mAdapter = new CategoryAdapter(this,mCategoryList);
        // Every read, write and query on this screen goes through this node, with one child per
        // offer under a push key.
        mRef = FirebaseDatabase.getInstance().getReference("Admin Offers");
        ordersRecylerView = findViewById(R.id.adminOffres);
        fab = findViewById(R.id.adminAddOffre);
        ordersRecylerView.setHasFixedSize(true);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOffer();
            }

            // A new bottom sheet, spinner and listeners are built on each tap, so nothing from an
            // earlier sheet is reused.
            private void addOffer() {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Offres.this);
                bottomSheetDialog.setContentView(R.layout.add_offer);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.show();

                mAdapter = new CategoryAdapter(Offres.this,mCategoryList);
                Spinner spinnerCategories = bottomSheetDialog.findViewById(R.id.adminAddOfferSpinner);
                spinnerCategories.setAdapter(mAdapter);
                // The selection is copied into the category field, which the add button reads
                // later; the field keeps its value from one sheet to the next.
                spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Category selected = (Category) adapterView.getItemAtPosition(i);
                        category = selected.getCategoryName() ;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                EditText offerTitle = bottomSheetDialog.findViewById(R.id.adminAddOfferName);
                EditText offerPrice = bottomSheetDialog.findViewById(R.id.adminAddOfferPrice);
                TextView addOffer = bottomSheetDialog.findViewById(R.id.adminAddOfferAdd);
                addOffer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name is trimmed, so a name of only spaces counts as empty, while the
                        // price is not trimmed; the name is checked first, so only one error shows
                        // at a time.
                        name = offerTitle.getText().toString().trim();
                        price = offerPrice.getText().toString();
                        if (name.equals("")) {
                            offerTitle.setError("بؤدى ملا الخانة");
                        } else if (price.equals("")) {
                            offerPrice.setError("بؤدى ملا الخانة");
                        } else {
                            // The edit handler writes the same three keys, Category, Name and
                            // Price, so added and edited records share one shape.
                            Map<String, Object> offre = new HashMap<>();
                            offre.put("Category", category);
                            offre.put("Name", name);
                            // Price is stored as a number, so the text "250" becomes 250; text
                            // that is not a whole decimal number makes parseInt throw
                            // NumberFormatException before anything is written.
                            offre.put("Price", Integer.parseInt(price));
                            // push() makes a new unique key, so adding never overwrites an
                            // existing offer; the sheet closes only on success, and on failure it
                            // stays open with the error in a toast.
                            mRef.push().setValue(offre)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            Toast.makeText(Offres.this, "تم إضافة العرض بنجاح", Toast.LENGTH_SHORT).show();
                                            bottomSheetDialog.dismiss();

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(Offres.this, "Error " + e.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                });
            }
        });
        mListe = new ArrayList<>() ;
        mKeys = new ArrayList<>() ;

        // The listener fires once with the current data and again on every change under "Admin
        // Offers", including the writes made by this screen. The list is rebuilt from scratch each
        // time. It is removed in onDestroy.
        listener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // With no children left, for example after the last offer is deleted, the rows
                    // are cleared from the existing adapter rather than by building a new one.
                    if (!snapshot.exists()){
                        mListe.clear();
                        mKeys.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        Toast.makeText(Offres.this, "لا يوجد عروض", Toast.LENGTH_SHORT).show();
                    } else {
                        mListe.clear();
                        mKeys.clear();

                    // Children come back in key order, and push keys sort by creation time, so
                    // offers appear oldest first.
                    for (DataSnapshot d : snapshot.getChildren()) {
                        Offre offre = d.getValue(Offre.class);
                        mListe.add(offre);
                        mKeys.add(d.getKey());
                        }

                    // A new adapter and layout manager are set on each change; the adapter field
                    // is kept so the empty case above can clear the rows it shows.
                    adapter = new AdminOffresAdapter(mListe);
                    ordersRecylerView.setAdapter(adapter);
                    ordersRecylerView.setLayoutManager(new LinearLayoutManager(Offres.this));
            }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                    // On a cancelled read, such as a permission error, only the error is shown and
                    // the list keeps whatever it last displayed.
                    Toast.makeText(Offres.this, "Error : " + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // listener is the object addValueEventListener returned in onCreate; detaching it stops
        // snapshots from arriving after the activity is gone.
        mRef.removeEventListener(listener);
        super.onDestroy();
    }

    /**
     * Draws each category as its image and name using spinner_row, both in the closed spinner and
     * in its drop-down; the 0 passed as a resource id goes unused because initView inflates every
     * row itself.
     */
    public static class CategoryAdapter extends ArrayAdapter<Category> {
        public CategoryAdapter(Context context, ArrayList<Category> categoryList) {
            super(context, 0, categoryList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView, parent);
        }

        private View initView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the spinner passes no recycled view; otherwise the
            // recycled row is refilled in place.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, parent, false);
            }

            CircleImageView mImageView = convertView.findViewById(R.id.categoryImage);
            TextView mTextView = convertView.findViewById(R.id.categoryName);

            Category currentItem = getItem(position);

            // getItem may return null, in which case the row keeps whatever it already showed.
            if (currentItem != null) {
                mImageView.setImageResource(currentItem.getImage());

                mTextView.setText(currentItem.getCategoryName());
            }
            return convertView;
        }
    }

    /**
     * A spinner entry holding a display name and a drawable resource id; neither value changes
     * after construction.
     */
    public static class Category {
        private String categoryName;
        private int image;

        public Category(String categoryName,  int imageId) {
            this.categoryName = categoryName;
            image = imageId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public int getImage() {
            return image;
        }
    }


    /**
     * Shows each offer as a row with its name, price and category image, reading from the list it
     * was given at construction.
     */
    private class AdminOffresAdapter extends RecyclerView.Adapter<AdminOffresAdapter.mHolder> {
        ArrayList<Offre> lista ;
        public AdminOffresAdapter(ArrayList<Offre> lista) {
            this.lista = lista ;
        }

        @NonNull
        @Override
        public mHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View  v = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_offer,parent,false);
            return new mHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull mHolder holder, int position) {
            // boundOffre is overwritten on every bind and holds only the row currently being bound.
            boundOffre = lista.get(position);
            holder.name.setText(boundOffre.getName());
            holder.price.setText(String.valueOf(boundOffre.getPrice()));
            // A category matching none of the three cases sets no image, so the view keeps the
            // image it already had.
            switch (boundOffre.getCategory()){
                case "Free Fire" :
                    holder.image.setImageResource(R.drawable.freefire);
                    break;
                case "Pubg":
                    holder.image.setImageResource(R.drawable.pubg);
                    break;
                case "Netflix" :
                    holder.image.setImageResource(R.drawable.netflix);
            }

        }

        @Override
        public int getItemCount() {
            return lista.size();
        }



        /**
         * Looks up the three row views once for each inflated row and attaches the click handler
         * that opens the edit dialog.
         */
        public class mHolder extends  RecyclerView.ViewHolder{
            TextView name , price ;
            CircleImageView image ;
            public mHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.adminOffrName);
                price = itemView.findViewById(R.id.adminOffrePrice);
                image = itemView.findViewById(R.id.adminOffreImage);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter was built around mListe itself, so a row's adapter position
                        // indexes the same list that is displayed, and mKeys beside it. Only the
                        // offer's key is passed on, and the dialog finds its record by that key.
                        showChangeOfferDialog(mKeys.get(getAdapterPosition()));
                    }
                });
            }
        }
    }


    /**
     * Opens a dialog to edit or delete the offer under key; both actions look the key up once and
     * act on the stored record, and the persistent listener in onCreate then refreshes the list.
     */
    private void showChangeOfferDialog(String key ){
        Dialog dialog = new Dialog(Offres.this);
        dialog.setContentView(R.layout.change_offre);
        // getDrawable(int) on a Context needs API 21, hence the check; older versions keep the
        // default dialog background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.dialog_background));
        }
        // The dialog spans the full screen width and is only as tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        TextView change = dialog.findViewById(R.id.changeOfferButton);
        TextView delete = dialog.findViewById(R.id.deleteOffreButton);
        EditText nameE = dialog.findViewById(R.id.changeOfferNameEdit);
        EditText priceE = dialog.findViewById(R.id.changeOfferPriceEdit);
        Spinner spinnerCategories = dialog.findViewById(R.id.changeOfferSpinner);
        // The edit fields start empty rather than filled from the stored offer, so the admin
        // retypes name and price, and the category comes from this spinner.
        spinnerCategories.setAdapter(mAdapter);
        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Category selected = (Category) adapterView.getItemAtPosition(i);
                categoryModified = selected.getCategoryName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike adding, the new name is not trimmed, so spaces count as content; the name
                // is checked before the price.
                newName = nameE.getText().toString();
                newPrice = priceE.getText().toString();
                if (newName.equals("")){
                    nameE.setError("بؤدجة ملا الخانة");
                    nameE.requestFocus();
                }else if (newPrice.equals("")){
                    priceE.setError("بؤدجة ملا الخانة");
                    priceE.requestFocus();
                }
                else {
                    // This looks the offer up by its push key, so only the tapped offer is
                    // rewritten.
                    mRef.orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            for (DataSnapshot ds : snapshot.getChildren()) {
                                // Each field is set by its own separate write, and the price must
                                // parse as a whole number, just as when adding.
                                ds.getRef().child("Category").setValue(categoryModified);
                                ds.getRef().child("Name").setValue(newName);
                                ds.getRef().child("Price").setValue(Integer.parseInt(newPrice));
                                // The toast and dismiss run once per matching child. If nothing
                                // matches the key, nothing is written and the dialog stays open.
                                Toast.makeText(Offres.this, "تم تعديل العرض", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(Offres.this, "Error : " + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the edit, this removes the child whose key is the tapped key. It reads
                // once and does not keep listening.
                mRef.orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Keys are unique, so the query matches at most one child; removing it
                        // fires the main listener, which drops the row from the list.
                        for (DataSnapshot ds:snapshot.getChildren()){
                            ds.getRef().removeValue();
                        }
                        // Here the toast and dismiss run even when the key matched nothing, unlike
                        // the edit path.
                        Toast.makeText(Offres.this, "تم حذف العرض", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(Offres.this, "Error : " + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        dialog.show();
    }

}
