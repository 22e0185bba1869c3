/*
 * Plays the chip side of a Basic Access Control read. The constructor turns the document number
 * and dates into the key seed and wraps the MRZ as EF.DG1. tagRemovedAfter resets the session and
 * builds a Tag whose service is this object. Each answered command goes through answer, which
 * steps from the application SELECT through GET CHALLENGE and EXTERNAL AUTHENTICATE to
 * secure-messaging commands. The challenge, session keys and send sequence counter live in fields
 * these steps share, so the commands only work in that order.
 */
package stubs;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for an identity document's NFC chip (ICAO 9303), a device that can't be had here: the
 * chip side of the android.nfc service a real {@link Tag} talks to. It answers ISO-DEP commands
 * from the data given for the run: SELECT of the travel-document application, Basic Access Control
 * (GET CHALLENGE, EXTERNAL AUTHENTICATE with keys from the document number, date of birth and date
 * of expiry) and, under secure messaging, SELECT and READ BINARY of EF.DG1 holding the MRZ. A tag
 * can be taken out of the field after a given number of answers, as a card moved away mid-read.
 * Robolectric answers IsoDep.transceive with canned bytes; a test that reads this chip runs with
 * {@link DeviceIsoDep}, which sends the command to the tag's service as a device's framework does.
 */
public final class StandInChip extends INfcTag.Default {
    private static final byte[] APPLICATION = hex("A0000002471001");
    private static final int SUCCESS = 0;

    private final byte[] keySeed;
    private final byte[] dg1;
    private final SecureRandom random = new SecureRandom();

    /** IsoDep.transceive as on a device: the command goes to the tag's NFC service, here the chip. */
    @Implements(IsoDep.class)
    public static class DeviceIsoDep extends ShadowBasicTagTechnology {
        @RealObject private IsoDep isoDep;

        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            Tag tag = isoDep.getTag();
            try {
                return tag.getTagService().transceive(tag.getServiceHandle(), data, true).getResponseOrThrow();
            } catch (RemoteException e) {
                throw new IOException("NFC service is dead", e);
            }
        }
    }

    private int answersLeft = -1;
    private boolean applicationSelected;
    private byte[] rndIc;
    private byte[] ksEnc;
    private byte[] ksMac;
    private byte[] ssc;
    private boolean dg1Selected;

    /** Dates as YYMMDD; [mrz] is what EF.DG1 holds. */
    public StandInChip(String documentNumber, String dateOfBirth, String dateOfExpiry, String mrz) {
        String number = (documentNumber + "<<<<<<<<<").substring(0, Math.max(9, documentNumber.length()));
        String information = number + checkDigit(number) + dateOfBirth + checkDigit(dateOfBirth)
                + dateOfExpiry + checkDigit(dateOfExpiry);
        keySeed = Arrays.copyOf(sha1(information.getBytes(StandardCharsets.US_ASCII)), 16);
        dg1 = tlv(0x61, concat(new byte[] {0x5F}, tlv(0x1F, mrz.getBytes(StandardCharsets.US_ASCII))));
    }

    /** The chip held to the device: a tag that answers every command. */
    public Tag tag() {
        return tagRemovedAfter(-1);
    }

    /** The chip held to the device and taken away after [answers] answers. */
    public Tag tagRemovedAfter(int answers) {
        answersLeft = answers;
        applicationSelected = false;
        ksEnc = null;
        dg1Selected = false;
        Bundle isoDepExtras = new Bundle();
        return new Tag(hex("04A1B2C3"), new int[] {TagTechnology.ISO_DEP},
                new Bundle[] {isoDepExtras}, 1, 1L, this);
    }

    @Override public boolean isTagUpToDate(long cookie) { return true; }
    @Override public boolean isPresent(int handle) { return answersLeft != 0; }
    @Override public int connect(int handle, int technology) { return answersLeft == 0 ? -5 : SUCCESS; }
    /**
     * Reconnect succeeds even after the tag has been taken out of the field, whereas a device's
     * NFC service reports an error for a lost tag.
     */
    @Override public int reconnect(int handle) { return SUCCESS; }
    @Override public int getMaxTransceiveLength(int technology) { return 261; }

    @Override
    public TransceiveResult transceive(int handle, byte[] apdu, boolean raw) {
        if (answersLeft == 0) return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        if (answersLeft > 0) answersLeft--;
        try {
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(apdu));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] answer(byte[] apdu) throws GeneralSecurityException {
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF;
        if (cla == 0x0C) return secured(apdu);
        if (ins == 0xA4 && apdu[2] == 0x04) {
            applicationSelected = Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + apdu[4]), APPLICATION);
            return sw(applicationSelected ? 0x9000 : 0x6A82);
        }
        if (!applicationSelected) return sw(0x6985);
        if (ins == 0x84) {
            rndIc = new byte[8];
            random.nextBytes(rndIc);
            return concat(rndIc, sw(0x9000));
        }
        // Only Basic Access Control is answered here. Commands for PACE, Chip Authentication or
        // Active Authentication, which a real travel-document chip may offer, get 6982 like any
        // other unknown command.
        if (ins == 0x82 && rndIc != null) return externalAuthenticate(Arrays.copyOfRange(apdu, 5, 5 + 40));
        // Files outside the application, or read before authentication, are closed.
        return sw(0x6982);
    }

    private byte[] externalAuthenticate(byte[] data) throws GeneralSecurityException {
        byte[] kEnc = deriveKey(keySeed, 1), kMac = deriveKey(keySeed, 2);
        byte[] eIfd = Arrays.copyOf(data, 32);
        if (!Arrays.equals(mac(kMac, eIfd), Arrays.copyOfRange(data, 32, 40))) return sw(0x6300);
        byte[] s = tdes(Cipher.DECRYPT_MODE, kEnc, new byte[8], eIfd);
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIc)) return sw(0x6300);
        byte[] rndIfd = Arrays.copyOf(s, 8), kIfd = Arrays.copyOfRange(s, 16, 32);
        byte[] kIc = new byte[16];
        random.nextBytes(kIc);
        byte[] eIc = tdes(Cipher.ENCRYPT_MODE, kEnc, new byte[8], concat(rndIc, rndIfd, kIc));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) seed[i] = (byte) (kIfd[i] ^ kIc[i]);
        ksEnc = deriveKey(seed, 1);
        ksMac = deriveKey(seed, 2);
        ssc = concat(Arrays.copyOfRange(rndIc, 4, 8), Arrays.copyOfRange(rndIfd, 4, 8));
        rndIc = null;
        return concat(eIc, mac(kMac, eIc), sw(0x9000));
    }

    /** A command under secure messaging: checked, deciphered, run, and its answer protected. */
    private byte[] secured(byte[] apdu) throws GeneralSecurityException {
        if (ksEnc == null) return sw(0x6982);
        increment();
        byte[] header = Arrays.copyOf(apdu, 4);
        byte[] body = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
        byte[] data = null, checked = new byte[0], checksum = null;
        int le = -1;
        for (int at = 0; at < body.length; ) {
            int tag = body[at] & 0xFF, length = body[at + 1] & 0xFF, valueAt = at + 2;
            if (length == 0x81) { length = body[at + 2] & 0xFF; valueAt++; }
            byte[] value = Arrays.copyOfRange(body, valueAt, valueAt + length);
            if (tag == 0x87) data = unpad(tdes(Cipher.DECRYPT_MODE, ksEnc, new byte[8], Arrays.copyOfRange(value, 1, value.length)));
            if (tag == 0x97) le = value[0] & 0xFF;
            if (tag == 0x8E) checksum = value;
            else checked = concat(checked, Arrays.copyOfRange(body, at, valueAt + length));
            at = valueAt + length;
        }
        if (checksum == null || !Arrays.equals(mac(ksMac, concat(ssc, pad(header), checked)), checksum)) {
            // A broken secure-messaging command ends the session.
            ksEnc = null;
            return sw(0x6988);
        }
        int ins = header[1] & 0xFF;
        byte[] result = new byte[0];
        int status = 0x9000;
        // Only EF.DG1 (file 0101) can be selected here. Any other file, such as EF.COM or EF.SOD,
        // which a real travel-document chip holds, gets 6A82 and clears the DG1 selection.
        if (ins == 0xA4 && header[2] == 0x02) {
            dg1Selected = data != null && Arrays.equals(data, new byte[] {0x01, 0x01});
            if (!dg1Selected) status = 0x6A82;
        } else if (ins == 0xB0 && dg1Selected) {
            int offset = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            result = Arrays.copyOfRange(dg1, Math.min(offset, dg1.length), Math.min(offset + (le == 0 ? 256 : le), dg1.length));
        } else {
            status = 0x6986;
        }
        increment();
        byte[] do87 = result.length == 0 ? new byte[0]
                : tlv(0x87, concat(new byte[] {0x01}, tdes(Cipher.ENCRYPT_MODE, ksEnc, new byte[8], pad(result))));
        byte[] do99 = tlv(0x99, Arrays.copyOfRange(sw(status), 0, 2));
        byte[] do8e = tlv(0x8E, mac(ksMac, concat(ssc, do87, do99)));
        return concat(do87, do99, do8e, sw(status));
    }

    private void increment() {
        for (int i = ssc.length - 1; i >= 0; i--) {
            if (++ssc[i] != 0) break;
        }
    }

    private static char checkDigit(String field) {
        int[] weights = {7, 3, 1};
        int sum = 0;
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            int value = c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'Z' ? c - 'A' + 10 : 0;
            sum += value * weights[i % 3];
        }
        return (char) ('0' + sum % 10);
    }

    private static byte[] deriveKey(byte[] seed, int counter) {
        return Arrays.copyOf(sha1(concat(seed, new byte[] {0, 0, 0, (byte) counter})), 16);
    }

    private static byte[] tdes(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(concat(Arrays.copyOf(key, 16), Arrays.copyOf(key, 8)), "DESede"),
                new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** ISO 9797-1 MAC algorithm 3 over the padded data. */
    private static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] padded = pad(data);
        byte[] chained = new byte[8];
        if (padded.length > 8) {
            byte[] ka = Arrays.copyOf(key, 8);
            byte[] out = tdes(Cipher.ENCRYPT_MODE, concat(ka, ka), new byte[8], Arrays.copyOf(padded, padded.length - 8));
            chained = Arrays.copyOfRange(out, out.length - 8, out.length);
        }
        return tdes(Cipher.ENCRYPT_MODE, key, chained, Arrays.copyOfRange(padded, padded.length - 8, padded.length));
    }

    private static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    private static byte[] unpad(byte[] data) {
        int end = data.length - 1;
        while (data[end] == 0) end--;
        return Arrays.copyOf(data, end);
    }

    private static byte[] tlv(int tag, byte[] value) {
        byte[] length = value.length < 0x80 ? new byte[] {(byte) value.length} : new byte[] {(byte) 0x81, (byte) value.length};
        return concat(new byte[] {(byte) tag}, length, value);
    }

    private static byte[] sw(int status) {
        return new byte[] {(byte) (status >> 8), (byte) status};
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
