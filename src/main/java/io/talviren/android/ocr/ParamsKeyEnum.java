/*
 * Gives each named data or result key a fixed integer id and turns an id back into its constant.
 * Each constant passes its id to the constructor, which stores it in a final field that getId
 * reads, and findByID scans all constants for a matching id. The ids are unique but not
 * contiguous, so a lookup for an unassigned number returns null.
 */
package io.talviren.android.ocr;

public enum ParamsKeyEnum {
    DG1(1),
    DG2(2),
    DG3(3),
    DG4(4),
    DG5(5),
    DG6(6),
    DG7(7),
    DG8(8),
    DG9(9),
    DG10(10),
    DG11(11),
    DG12(12),
    DG13(13),
    DG14(14),
    DG15(15),
    DG16(16),
    SOD(17),
    COM(18),
    STATUS_AA(19),
    STATUS_PA(20),
    AA_RESPONSE(21),
    VIDEO_FILE(22),
    IMAGE_FILE(23),
    FIRST_NAME(24),
    LAST_NAME(25),
    IDENTITY_NO(26),
    BIRTH_DATE(27),
    GENDER(28),
    STATE(29),
    NATIONALITY(30),
    USER_ID(31),
    ADDRESS(32),
    PHONE_NUMBER(33),
    BIRTH_PLACE(34),
    DATE_OF_EXPIRY(35),
    PICTURE(36),
    LIVENESS_SCORE(37),
    MATCH_SCORE(38),
    FACE_VECTORS(39),
    IMAGE_PATH(40),
    VIDEO_PATH(41),
    ERR_OCCURED(42),
    AA_CHALLENGE(43),
    FACE_VERIFIED(44),
    OS(45),
    LIVENESS_QUALITY(46),
    LIVENESS_PROBABILITY(47),
    IMAGE_MILVUS_ID(48),
    LOGS(49),
    ID_CARD_IMAGE_FRONT(50),
    ID_CARD_IMAGE_BACK(51),
    ID_CARD_IMAGE_FRONT_PATH(52),
    ID_CARD_IMAGE_BACK_PATH(53),
    PASSPORT_IMAGE(54),
    PASSPORT_IMAGE_PATH(55),
    PERSONAL_SIGNATURE_IMAGE(56),
    PERSONAL_SIGNATURE_IMAGE_PATH(57),
    MRZ_STRING(58),
    DRIVER_LICENCE_IMAGE_FRONT(59),
    DRIVER_LICENCE_IMAGE_BACK(60),
    DRIVER_LICENCE_IMAGE_FRONT_PATH(61),
    DRIVER_LICENCE_IMAGE_BACK_PATH(62),
    VIDEO_CONFERENCE_ROOM_LINK(63),
    VIDEO_CONFERENCE_RECORD_PATH(64),
    DOCUMENT_TYPE(65),
    DOCUMENT_COUNTRY(66),
    DOCUMENT_ID(67),
    DOCUMENT_ISSUER(68),
    MOTHER_NAME(69),
    FATHER_NAME(70),
    DEVICE_OS_TYPE(71),
    DEVICE_RESOLUTIONS(72),
    DEVICE_WIFI_IP_ADDRESS(73),
    DEVICE_CELLULAR_IP_ADDRESS(74),
    DEVICE_UUID(75),
    DEVICE_USER_AGENT(76),
    DEVICE_MODEL(77),
    DEVICE_ANDROID_VERSION(78),
    DATE_OF_ISSUE(79),
    ENROLMENT_NUMBER(80),
    /**
     * No constant uses ids 81 to 84, so findByID returns null for them; the next gaps are 87 to
     * 99, then 101 and 102.
     */
    PUSH_NOTIFICATION_MESSAGE(85),
    PUSH_NOTIFICATION_DEVICE_ID(86),
    HEALTH_CHECK(100),

    /*OCR & BIOMETRIC DATA KEYS*/
    OCR_PHOTO_EXISTS(103),
    OCR_SIGNATURE_EXISTS(104),
    OCR_HIDDEN_PHOTO_EXISTS(105),
    OCR_PHOTO_CHEAT(106),

    /* HOLOGRAPHIC DATA KEYS */
    DO_OCR_HOLO_IDS_MATCH(107),
    DO_OCR_HOLO_FACE_MATCH(108),

    /*MRZ KEYS*/
    MRZ_BIRTH_DATE(109),
    MRZ_BIRTH_DATE_HASH(110),
    MRZ_COUNTRY(111),
    MRZ_DOCUMENT_NUMBER(112),
    MRZ_DOCUMENT_NUMBER_HASH(113),
    MRZ_DOCUMENT_TYPE(114),
    MRZ_EXPIRY_DATE(115),
    MRZ_EXPIRY_DATE_HASH(116),
    MRZ_FINAL_HASH(117),
    MRZ_NAME(118),
    MRZ_NATIONALITY(119),
    MRZ_OPTIONAL_DATA(120),
    MRZ_SEX(121),
    MRZ_SURNAME(122),

    BARCODE_DATA(123),

    /* for MRZ validation */
    MRZ_DIGIT_CHECK_SUM(124),
    MRZ_OCR_DATA_MATCH(125),

    CHIP_EXISTS(126),

    /**
     * Id 127 is unassigned, so findByID(127) returns null.
     */
    PIPELINE_NAME(128),

    CALIBRATION(129),

    DOCUMENT_LIVENESS_SCORE(130),

    DOCUMENT_LIVENESS_PROBABILITY(131),
    DOCUMENT_STATUS_CODE(132),
    AGGREGATE_DOCUMENT_LIVENESS_PROBABILITY(133),
    AGGREGATE_DOCUMENT_IMAGE_QUALITY_WARNINGS(134),
    DOCUMENT_LIVENESS_THRESHOLD(135),
    DOCUMENT_IMAGE_FRONT(136),
    DOCUMENT_IMAGE_FRONT_PATH(137),
    DOCUMENT_IMAGE_BACK_PATH(138),
    DOCUMENT_IMAGE_BACK(139),

    /**
     * Ids jump from 139 to 150 here, leaving 140 to 149 unassigned.
     */
    NFC_CERT_DATE_OFFSET(150),
    OCR_DOCUMENT_EXPIRED(151),
    OCR_ID_VALID(152),
    OCR_VALIDATION_STRING(153),
    OCR_QR_APPROVAL(154),
    OCR_QR_LICENCE_ID(155),
    OCR_QR_IDENTITY_NO(156),
    OCR_QR_IDENTITY_NO_CHECK(157),
    OCR_QR_LICENCE_ID_CHECK(158),
    OCR_LICENCE_TYPE(159),
    CITY(160),
    DISTRICT(161),
    /**
     * Ids jump from 161 to 170 here, leaving 162 to 169 unassigned.
     */
    BARCODE_DATA_EXISTS(170),
    MRZ_DATA_EXISTS(171),

    MRZ_BIRTH_DATE_DIGIT_CHECK_CALC_RESULT(172),
    MRZ_DOC_NUMBER_DIGIT_CHECK_CALC_RESULT(173),
    MRZ_EXPIRY_DATE_DIGIT_CHECK_CALC_RESULT(174),
    MRZ_FINAL_HASH_DIGIT_CHECK_CALC_RESULT(175);

    /**
     * Holds the number that findByID compares. Neither the constant's name nor its ordinal
     * position is used in the lookup, so reordering constants keeps each id.
     */
    private final int id;

    ParamsKeyEnum(int idVal) {
        id = idVal;
    }

    /**
     * Walks values() in declaration order and returns the first constant whose id equals the
     * argument, or null when none does, so callers must handle null. Because no two constants
     * share an id, the first match is the only one. Each call copies the values array and takes
     * time linear in the number of constants.
     */
    public static ParamsKeyEnum findByID(int id) {
        for (ParamsKeyEnum val : ParamsKeyEnum.values()) {
            if (val.getId() == id) {
                return val;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }
}
