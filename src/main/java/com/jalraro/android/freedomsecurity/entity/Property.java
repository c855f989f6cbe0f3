/*
 * Holds a property's details and the user's role there, and also serves as a DrawerItem. It
 * reports the PROPERTY_ITEM row type and builds its row from the drawer list item layout.
 * DrawerAdapter can therefore list properties directly and leaves them enabled.
 */
package com.jalraro.android.freedomsecurity.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.DrawerAdapter;
import com.jalraro.android.freedomsecurity.adapter.listener.DrawerItem;

/**
 * A property the user works at, with the user's role there. It is also a drawer row showing its
 * name.
 */
public class Property implements DrawerItem {

	private int id;
	private String name;
	/**
	 * role, contactName, contactNumber and uuid can be set but have no getter here.
	 */
	private User.Role role;
	private String phone;
	private String address;
	private String contactName;
	private String contactNumber;
	private String uuid;
	private String latitude;
	private String longitude;

	@Override
	public int getViewType() {
		return DrawerAdapter.RowType.PROPERTY_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		if (convertView == null) {
			// Inflating with a null parent means the layout root's own layout params are not
			// resolved against the list.
			view = inflater.inflate(R.layout.adapter_drawer_list_item, null);
		} else {
			view = convertView;
		}

		TextView text = (TextView) view.findViewById(R.id.drawer_text);
		// The name is set on every call, recycled or not, because a reused view may still show
		// another property's name.
		text.setText(name);
		return view;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRole(User.Role role) {
		this.role = role;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
