/*
 * Checks that app models survive Android parceling with their getters intact. Each test builds a
 * model (one by parsing heartbeat XML with LMNetworkXMLAnalyse), puts it in a Bundle, sends the
 * Bundle through roundTrip and compares every field read back. Several tests set a field through
 * one name and read it through another, so they also pin which setters and getters share a field.
 */
package com.ixbenia.miguring.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixbenia.miguring.net.LMNetworkXMLAnalyse;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parcel round trips of the models the screens and services pass to each other.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

	/**
	 * Writes the Bundle into a fresh Parcel and reads a new Bundle back, as happens when a Bundle
	 * crosses to another component.
	 */
	private static Bundle roundTrip(Bundle in) {
		Parcel parcel = Parcel.obtain();
		try {
			in.writeToParcel(parcel, 0);
			// Writing leaves the position at the end of the data; without rewinding, readBundle
			// would start past it.
			parcel.setDataPosition(0);
			Bundle out = parcel.readBundle(ModelParcelTest.class.getClassLoader());
			// The class loader lets getParcelable find the app's model classes when the Bundle's
			// contents are unpacked.
			out.setClassLoader(ModelParcelTest.class.getClassLoader());
			return out;
		} finally {
			// Returns the parcel to the pool even when reading throws.
			parcel.recycle();
		}
	}

	/** A heartbeat answer parsed by the program, parcelled and read back as HeartbeatService gets it. */
	@Test
	public void heartbeatMessagesSurviveTheParcel() throws Exception {
		// Holds one message of type order inside a result named otherMessage. The parser keys the
		// Bundle by that result name, which the lookup below uses.
		String xml = "<response status=\"1000004\" desc=\"ok\" heartbeatIntervalTime=\"60\">"
				+ "<result name=\"otherMessage\">"
				+ "<message type=\"order\" title=\"t\" desc=\"d\" messageId=\"m1\">"
				+ "<messageCreater phoneNumber=\"13800000001\" name=\"Amy\"/>"
				+ "<messageReceiver phoneNumber=\"13800000002\"/>"
				+ "<order crbtId=\"c1\" toneName=\"Song\" orderTime=\"1700000000000\" orderPhone=\"13800000001\""
				+ " singerName=\"Singer\" listenUrl=\"http://l\" fullSongListenUrl=\"http://f\" toneType=\"GENERALTONE\"/>"
				+ "</message></result></response>";
		Bundle parsed = new LMNetworkXMLAnalyse().analyseHeartbeatXML(xml);

		MessageQueryModel query = roundTrip(parsed).getParcelable("otherMessage");

		assertEquals("otherMessage", query.getResultType());
		assertEquals(1, query.getMessageQueryList().size());
		MessageModel message = query.getMessageQueryList().get(0);
		assertEquals("order", message.getType());
		assertEquals("m1", message.getMessageId());
		assertEquals("13800000001", message.getCreatePhoneNumber());
		assertEquals("13800000002", message.getReciverPhoneNumber());
		// The order element becomes the message content as a MessageOrder, with the sender name
		// taken from messageCreater rather than from the order element.
		assertTrue(message.getMessageContent() instanceof MessageOrder);
		MessageOrder order = (MessageOrder) message.getMessageContent();
		assertEquals("c1", order.getCrbtId());
		assertEquals("Song", order.getToneName());
		assertEquals("Singer", order.getSingerName());
		assertEquals("http://f", order.getFullSongListenUrl());
		assertEquals("GENERALTONE", order.getToneType());
		assertEquals("Amy", order.getOrderFrom());
		// The time stays the string given in the XML; it is not converted to a number.
		assertEquals("1700000000000", order.getOrderTime());
	}

	/** The program's names and the class's own names read one field, and both survive the parcel. */
	@Test
	public void colorRingKeepsEveryFieldInItsPlace() {
		// Each setter gets a distinct value, so a field read from the wrong slot after the parcel
		// shows up as a mismatch.
		ColorRingModel tone = new ColorRingModel();
		tone.setCrbtId("600000");
		tone.setAlertToneId("700000");
		tone.setToneName("Song");
		tone.setSingerName("Singer");
		tone.setListenUrl("http://listen");
		tone.setToneType("DIY");
		tone.setFileSize(2048L);
		tone.setAlertToneDownloadUrl("http://download");
		tone.setCrbtPrice(200);
		tone.setInPlayList(true);
		tone.setNetworkToneId("n1");
		tone.setSongDIYIdWithPrefix("diy_1");
		tone.setTag(3);
		tone.setUserName("user");
		Bundle bundle = new Bundle();
		bundle.putParcelable("intentKeyCrbtModel", tone);

		ColorRingModel back = roundTrip(bundle).getParcelable("intentKeyCrbtModel");

		assertEquals("600000", back.getCrbtId());
		// getRingId returns the value set through setCrbtId. Likewise, getDownloadUrl below
		// returns the value set through setAlertToneDownloadUrl.
		assertEquals("600000", back.getRingId());
		assertEquals("700000", back.getAlertToneId());
		assertEquals("Song", back.getToneName());
		assertEquals("Singer", back.getSingerName());
		assertEquals("http://listen", back.getListenUrl());
		assertEquals("DIY", back.getToneType());
		// getFileSize returns a Long, so the expectation is boxed to make assertEquals compare
		// objects.
		assertEquals(Long.valueOf(2048L), back.getFileSize());
		assertEquals("http://download", back.getDownloadUrl());
		assertEquals(200, back.getCrbtPrice());
		assertTrue(back.isInPlayList());
		assertEquals("n1", back.getNetworkToneId());
		assertEquals("diy_1", back.getSongDIYIdWithPrefix());
		assertEquals(3, back.getTag());
		assertEquals("user", back.getUserName());
	}

	/** A group travels with its members, which come back as members. */
	@Test
	public void groupKeepsItsMembers() {
		GroupMemberModel member = new GroupMemberModel();
		member.setGroupMemberName("Bob");
		member.setGroupMemberPhoneNumber("13900000000");
		// A raw list, as setMembers takes it; members are read back with a cast.
		ArrayList members = new ArrayList();
		members.add(member);
		GroupModel group = new GroupModel();
		group.setGroupNumber("g1");
		group.setGroupName("Family");
		group.setGroupMemberCount(1);
		group.setMembers(members);
		Bundle bundle = new Bundle();
		ArrayList<Parcelable> groups = new ArrayList<Parcelable>();
		groups.add(group);
		// Sent as a parcelable list, so the group's nested members are written and read inside it.
		bundle.putParcelableArrayList("resultList", groups);

		GroupModel back = (GroupModel) roundTrip(bundle).getParcelableArrayList("resultList").get(0);

		// The group number comes back through getId, the name through getName and the count
		// through getMemberCount.
		assertEquals("g1", back.getId());
		assertEquals("Family", back.getName());
		assertEquals(1, back.getMemberCount());
		GroupMemberModel backMember = (GroupMemberModel) back.getMembers().get(0);
		assertEquals("Bob", backMember.getName());
		assertEquals("13900000000", backMember.getPhoneNumber());
	}

	/** A local tone keeps both the media-store fields and the added ones after the parcel. */
	@Test
	public void alertToneKeepsItsFields() {
		AlertToneModel tone = new AlertToneModel();
		// setId, setMusicName and setFilePath are read back below as getToneId, getToneName and
		// getListenUrl.
		tone.setId("5");
		tone.setMediaId("42");
		tone.setFileName("a.mp3");
		tone.setMusicName("Song");
		tone.setSingerName("Singer");
		tone.setFilePath("/sdcard/a.mp3");
		tone.setDuration(30000);
		tone.setFileLength(1024L);
		tone.setSystemRingtone(true);
		tone.setSortPinyin("song");
		tone.setMimeType("audio/mpeg");
		Bundle bundle = new Bundle();
		bundle.putParcelable("tone", tone);

		AlertToneModel back = roundTrip(bundle).getParcelable("tone");

		assertEquals("5", back.getToneId());
		assertEquals("42", back.getMediaId());
		assertEquals("a.mp3", back.getFileName());
		assertEquals("Song", back.getToneName());
		assertEquals("Singer", back.getSingerName());
		assertEquals("/sdcard/a.mp3", back.getListenUrl());
		assertEquals(30000, back.getDuration());
		assertEquals(1024L, back.getFileLength());
		assertTrue(back.isSystemRingtone());
		assertEquals("song", back.getSortPinyin());
		assertEquals("audio/mpeg", back.getMimeType());
	}
}
