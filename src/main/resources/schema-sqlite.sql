-- The local database's tables (SQLite), applied when the database has none.

CREATE TABLE AccessToken (
    token TEXT PRIMARY KEY NOT NULL,
    accessTokenPersonUid INTEGER NOT NULL DEFAULT 0,
    expires INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Clazz (
    clazzUid INTEGER PRIMARY KEY,
    clazzName TEXT,
    clazzDesc TEXT,
    clazzCode TEXT,
    clazzTimeZone TEXT,
    clazzHolidayUMCalendarUid INTEGER NOT NULL DEFAULT 0,
    clazzLocationUid INTEGER NOT NULL DEFAULT 0,
    clazzTerminologyUid INTEGER NOT NULL DEFAULT 0,
    clazzStartTime INTEGER NOT NULL DEFAULT 0,
    clazzEndTime INTEGER NOT NULL DEFAULT 0,
    isClazzActive INTEGER NOT NULL DEFAULT 0,
    clazzLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ClazzAssignment (
    caUid INTEGER PRIMARY KEY,
    caTitle TEXT,
    caDescription TEXT,
    caGroupUid INTEGER NOT NULL DEFAULT 0,
    caActive INTEGER NOT NULL DEFAULT 0,
    caClassCommentEnabled INTEGER NOT NULL DEFAULT 0,
    caPrivateCommentsEnabled INTEGER NOT NULL DEFAULT 0,
    caCompletionCriteria INTEGER NOT NULL DEFAULT 0,
    caRequireFileSubmission INTEGER NOT NULL DEFAULT 0,
    caFileType INTEGER NOT NULL DEFAULT 0,
    caSizeLimit INTEGER NOT NULL DEFAULT 0,
    caNumberOfFiles INTEGER NOT NULL DEFAULT 0,
    caSubmissionPolicy INTEGER NOT NULL DEFAULT 0,
    caMarkingType INTEGER NOT NULL DEFAULT 0,
    caRequireTextSubmission INTEGER NOT NULL DEFAULT 0,
    caTextLimitType INTEGER NOT NULL DEFAULT 0,
    caTextLimit INTEGER NOT NULL DEFAULT 0,
    caXObjectUid INTEGER NOT NULL DEFAULT 0,
    caClazzUid INTEGER NOT NULL DEFAULT 0,
    caPeerReviewerCount INTEGER NOT NULL DEFAULT 0,
    caLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    caMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    caLastChangedBy INTEGER NOT NULL DEFAULT 0,
    caLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ClazzEnrolment (
    clazzEnrolmentUid INTEGER PRIMARY KEY,
    clazzEnrolmentPersonUid INTEGER NOT NULL DEFAULT 0,
    clazzEnrolmentClazzUid INTEGER NOT NULL DEFAULT 0,
    clazzEnrolmentRole INTEGER NOT NULL DEFAULT 0,
    clazzEnrolmentDateJoined INTEGER NOT NULL DEFAULT 0,
    clazzEnrolmentDateLeft INTEGER NOT NULL DEFAULT 0,
    clazzEnrolmentActive INTEGER NOT NULL DEFAULT 0,
    clazzEnrolmentLeavingReasonUid INTEGER NOT NULL DEFAULT 0,
    clazzEnrolmentLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContainerEntryFile (
    cefUid INTEGER PRIMARY KEY,
    cefMd5 TEXT,
    cefPath TEXT,
    ceTotalSize INTEGER NOT NULL DEFAULT 0,
    ceCompressedSize INTEGER NOT NULL DEFAULT 0,
    compression INTEGER NOT NULL DEFAULT 0,
    lastModified INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContainerImportJob (
    cijUid INTEGER PRIMARY KEY,
    cijContainerUid INTEGER NOT NULL DEFAULT 0,
    cijUri TEXT,
    cijImportMode INTEGER NOT NULL DEFAULT 0,
    cijContainerBaseDir TEXT,
    cijContentEntryUid INTEGER NOT NULL DEFAULT 0,
    cijMimeType TEXT,
    cijSessionId TEXT,
    cijJobStatus INTEGER NOT NULL DEFAULT 0,
    cijBytesSoFar INTEGER NOT NULL DEFAULT 0,
    cijImportCompleted INTEGER NOT NULL DEFAULT 0,
    cijContentLength INTEGER NOT NULL DEFAULT 0,
    cijContainerEntryFileUids TEXT,
    cijConversionParams TEXT
);

CREATE TABLE ContentCategory (
    contentCategoryUid INTEGER PRIMARY KEY,
    ctnCatContentCategorySchemaUid INTEGER NOT NULL DEFAULT 0,
    name TEXT,
    contentCategoryLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    contentCategoryMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    contentCategoryLastChangedBy INTEGER NOT NULL DEFAULT 0,
    contentCategoryLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntry (
    contentEntryUid INTEGER PRIMARY KEY,
    title TEXT,
    description TEXT,
    leaf INTEGER NOT NULL DEFAULT 0,
    primaryLanguageUid INTEGER NOT NULL DEFAULT 0,
    contentCategoryUid INTEGER NOT NULL DEFAULT 0,
    contentFlags INTEGER NOT NULL DEFAULT 0,
    licenseType INTEGER NOT NULL DEFAULT 0,
    contentEntryLastChangedTime INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryParentChildJoin (
    cepcjUid INTEGER PRIMARY KEY,
    cepcjParentContentEntryUid INTEGER NOT NULL DEFAULT 0,
    cepcjChildContentEntryUid INTEGER NOT NULL DEFAULT 0,
    cepcjActive INTEGER NOT NULL DEFAULT 0,
    cepcjLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryPicture (
    cepUid INTEGER PRIMARY KEY,
    cepContentEntryUid INTEGER NOT NULL DEFAULT 0,
    cepUri TEXT,
    cepMd5 TEXT,
    cepFileSize INTEGER NOT NULL DEFAULT 0,
    cepTimestamp INTEGER NOT NULL DEFAULT 0,
    cepMimeType TEXT,
    cepActive INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryRelatedEntryJoin (
    cerejUid INTEGER PRIMARY KEY,
    cerejContentEntryUid INTEGER NOT NULL DEFAULT 0,
    cerejRelatedEntryUid INTEGER NOT NULL DEFAULT 0,
    cerejLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryVersion (
    cevUid INTEGER PRIMARY KEY,
    cevContentEntryUid INTEGER NOT NULL DEFAULT 0,
    cevUrl TEXT,
    cevLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContentJob (
    cjUid INTEGER PRIMARY KEY,
    toUri TEXT,
    cjProgress INTEGER NOT NULL DEFAULT 0,
    cjTotal INTEGER NOT NULL DEFAULT 0,
    cjNotificationTitle TEXT,
    cjIsMeteredAllowed INTEGER NOT NULL DEFAULT 0,
    params TEXT,
    cjLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContextXObjectStatementJoin (
    contextXObjectStatementJoinUid INTEGER PRIMARY KEY,
    contextActivityFlag INTEGER NOT NULL DEFAULT 0,
    contextStatementUid INTEGER NOT NULL DEFAULT 0,
    contextXObjectUid INTEGER NOT NULL DEFAULT 0,
    verbMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    verbLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    verbLastChangedBy INTEGER NOT NULL DEFAULT 0,
    contextXObjectLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE CourseBlock (
    cbUid INTEGER PRIMARY KEY,
    cbType INTEGER NOT NULL DEFAULT 0,
    cbIndentLevel INTEGER NOT NULL DEFAULT 0,
    cbModuleParentBlockUid INTEGER NOT NULL DEFAULT 0,
    cbTitle TEXT,
    cbDescription TEXT,
    cbCompletionCriteria INTEGER NOT NULL DEFAULT 0,
    cbHideUntilDate INTEGER NOT NULL DEFAULT 0,
    cbDeadlineDate INTEGER NOT NULL DEFAULT 0,
    cbLateSubmissionPenalty INTEGER NOT NULL DEFAULT 0,
    cbGracePeriodDate INTEGER NOT NULL DEFAULT 0,
    cbMaxPoints INTEGER NOT NULL DEFAULT 0,
    cbMinPoints INTEGER NOT NULL DEFAULT 0,
    cbIndex INTEGER NOT NULL DEFAULT 0,
    cbClazzUid INTEGER NOT NULL DEFAULT 0,
    cbActive INTEGER NOT NULL DEFAULT 0,
    cbHidden INTEGER NOT NULL DEFAULT 0,
    cbEntityUid INTEGER NOT NULL DEFAULT 0,
    cbLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE CourseGroupMember (
    cgmUid INTEGER PRIMARY KEY,
    cgmSetUid INTEGER NOT NULL DEFAULT 0,
    cgmGroupNumber INTEGER NOT NULL DEFAULT 0,
    cgmPersonUid INTEGER NOT NULL DEFAULT 0,
    cgmLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE CourseGroupSet (
    cgsUid INTEGER PRIMARY KEY,
    cgsName TEXT,
    cgsTotalGroups INTEGER NOT NULL DEFAULT 0,
    cgsActive INTEGER NOT NULL DEFAULT 0,
    cgsClazzUid INTEGER NOT NULL DEFAULT 0,
    cgsLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE CoursePermission (
    cpUid INTEGER PRIMARY KEY,
    cpClazzUid INTEGER NOT NULL DEFAULT 0,
    cpToEnrolmentRole INTEGER NOT NULL DEFAULT 0,
    cpToPersonUid INTEGER NOT NULL DEFAULT 0,
    cpPermissionsFlag INTEGER NOT NULL DEFAULT 0,
    cpIsDeleted INTEGER NOT NULL DEFAULT 0,
    cpLastModified INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE DeletedItem (
    delItemUid INTEGER PRIMARY KEY,
    delItemName TEXT,
    delItemIconUri TEXT,
    delItemLastModTime INTEGER NOT NULL DEFAULT 0,
    delItemTimeDeleted INTEGER NOT NULL DEFAULT 0,
    delItemEntityTable INTEGER NOT NULL DEFAULT 0,
    delItemEntityUid INTEGER NOT NULL DEFAULT 0,
    delItemDeletedByPersonUid INTEGER NOT NULL DEFAULT 0,
    delItemStatus INTEGER NOT NULL DEFAULT 0,
    delItemIsFolder INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE DiscussionPost (
    discussionPostUid INTEGER PRIMARY KEY,
    discussionPostReplyToPostUid INTEGER NOT NULL DEFAULT 0,
    discussionPostTitle TEXT,
    discussionPostMessage TEXT,
    discussionPostStartDate INTEGER NOT NULL DEFAULT 0,
    discussionPostCourseBlockUid INTEGER NOT NULL DEFAULT 0,
    dpDeleted INTEGER NOT NULL DEFAULT 0,
    discussionPostStartedPersonUid INTEGER NOT NULL DEFAULT 0,
    discussionPostClazzUid INTEGER NOT NULL DEFAULT 0,
    discussionPostLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ErrorReport (
    errUid INTEGER PRIMARY KEY,
    errPcsn INTEGER NOT NULL DEFAULT 0,
    errLcsn INTEGER NOT NULL DEFAULT 0,
    errLcb INTEGER NOT NULL DEFAULT 0,
    errLct INTEGER NOT NULL DEFAULT 0,
    severity INTEGER NOT NULL DEFAULT 0,
    timestamp INTEGER NOT NULL DEFAULT 0,
    presenterUri TEXT,
    appVersion TEXT,
    versionCode INTEGER NOT NULL DEFAULT 0,
    errorCode INTEGER NOT NULL DEFAULT 0,
    operatingSys TEXT,
    osVersion TEXT,
    stackTrace TEXT,
    message TEXT
);

CREATE TABLE ExternalAppPermission (
    eapUid INTEGER PRIMARY KEY,
    eapPersonUid INTEGER NOT NULL DEFAULT 0,
    eapPackageId TEXT,
    eapStartTime INTEGER NOT NULL DEFAULT 0,
    eapExpireTime INTEGER NOT NULL DEFAULT 0,
    eapAuthToken TEXT,
    eapAndroidAccountName TEXT
);

CREATE TABLE Language (
    langUid INTEGER PRIMARY KEY,
    name TEXT,
    iso_639_1_standard TEXT,
    iso_639_2_standard TEXT,
    iso_639_3_standard TEXT,
    Language_Type TEXT,
    languageActive INTEGER NOT NULL DEFAULT 0,
    langLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    langMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    langLastChangedBy INTEGER NOT NULL DEFAULT 0,
    langLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE LanguageVariant (
    langVariantUid INTEGER PRIMARY KEY,
    langUid INTEGER NOT NULL DEFAULT 0,
    countryCode TEXT,
    name TEXT,
    langVariantLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    langVariantMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    langVariantLastChangedBy INTEGER NOT NULL DEFAULT 0,
    langVariantLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE LeavingReason (
    leavingReasonUid INTEGER PRIMARY KEY,
    leavingReasonTitle TEXT,
    leavingReasonMCSN INTEGER NOT NULL DEFAULT 0,
    leavingReasonCSN INTEGER NOT NULL DEFAULT 0,
    leavingReasonLCB INTEGER NOT NULL DEFAULT 0,
    leavingReasonLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE LocallyAvailableContainer (
    laContainerUid INTEGER PRIMARY KEY
);

CREATE TABLE Person (
    personUid INTEGER PRIMARY KEY,
    username TEXT,
    firstNames TEXT,
    lastName TEXT,
    emailAddr TEXT,
    phoneNum TEXT,
    gender INTEGER NOT NULL DEFAULT 0,
    active INTEGER NOT NULL DEFAULT 0,
    admin INTEGER NOT NULL DEFAULT 0,
    personNotes TEXT,
    fatherName TEXT,
    fatherNumber TEXT,
    motherName TEXT,
    motherNum TEXT,
    dateOfBirth INTEGER NOT NULL DEFAULT 0,
    personAddress TEXT,
    personOrgId TEXT,
    personGroupUid INTEGER NOT NULL DEFAULT 0,
    personMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    personLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    personLastChangedBy INTEGER NOT NULL DEFAULT 0,
    personLct INTEGER NOT NULL DEFAULT 0,
    personCountry TEXT,
    personType INTEGER NOT NULL DEFAULT 0,
    administrativeSex INTEGER NOT NULL DEFAULT 0,
    personBirthDate INTEGER NOT NULL DEFAULT 0,
    personActive INTEGER NOT NULL DEFAULT 0,
    isPregnant INTEGER NOT NULL DEFAULT 0,
    personAutoMergeId TEXT,
    personBirthdateOverrideFlags INTEGER NOT NULL DEFAULT 0,
    useBornPrefixInFamilyName INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE PersonAuth (
    personAuthUid INTEGER PRIMARY KEY,
    passwordHash TEXT,
    personAuthStatus INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE PersonGroup (
    groupUid INTEGER PRIMARY KEY,
    groupMasterCsn INTEGER NOT NULL DEFAULT 0,
    groupLocalCsn INTEGER NOT NULL DEFAULT 0,
    groupLastChangedBy INTEGER NOT NULL DEFAULT 0,
    groupLct INTEGER NOT NULL DEFAULT 0,
    groupName TEXT,
    groupActive INTEGER NOT NULL DEFAULT 0,
    personGroupFlag INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE PersonGroupMember (
    groupMemberUid INTEGER PRIMARY KEY,
    groupMemberActive INTEGER NOT NULL DEFAULT 0,
    groupMemberPersonUid INTEGER NOT NULL DEFAULT 0,
    groupMemberGroupUid INTEGER NOT NULL DEFAULT 0,
    groupMemberMasterCsn INTEGER NOT NULL DEFAULT 0,
    groupMemberLocalCsn INTEGER NOT NULL DEFAULT 0,
    groupMemberLastChangedBy INTEGER NOT NULL DEFAULT 0,
    groupMemberLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE PersonParentJoin (
    ppjUid INTEGER PRIMARY KEY,
    ppjPcsn INTEGER NOT NULL DEFAULT 0,
    ppjLcsn INTEGER NOT NULL DEFAULT 0,
    ppjLcb INTEGER NOT NULL DEFAULT 0,
    ppjLct INTEGER NOT NULL DEFAULT 0,
    ppjParentPersonUid INTEGER NOT NULL DEFAULT 0,
    ppjMinorPersonUid INTEGER NOT NULL DEFAULT 0,
    ppjRelationship INTEGER NOT NULL DEFAULT 0,
    ppjEmail TEXT,
    ppjPhone TEXT,
    ppjInactive INTEGER NOT NULL DEFAULT 0,
    ppjStatus INTEGER NOT NULL DEFAULT 0,
    ppjApprovalTiemstamp INTEGER NOT NULL DEFAULT 0,
    ppjApprovalIpAddr TEXT
);

CREATE TABLE PersonPicture (
    personPictureUid INTEGER PRIMARY KEY,
    personPictureThumbnailUri TEXT
);

CREATE TABLE School (
    schoolUid INTEGER PRIMARY KEY,
    schoolName TEXT,
    schoolDesc TEXT,
    schoolAddress TEXT,
    schoolActive INTEGER NOT NULL DEFAULT 0,
    schoolPhoneNumber TEXT,
    schoolGender INTEGER NOT NULL DEFAULT 0,
    schoolHolidayCalendarUid INTEGER NOT NULL DEFAULT 0,
    schoolFeatures INTEGER NOT NULL DEFAULT 0,
    schoolLocationLong REAL NOT NULL DEFAULT 0,
    schoolLocationLatt REAL NOT NULL DEFAULT 0,
    schoolEmailAddress TEXT,
    schoolTeachersPersonGroupUid INTEGER NOT NULL DEFAULT 0,
    schoolStudentsPersonGroupUid INTEGER NOT NULL DEFAULT 0,
    schoolPendingStudentsPersonGroupUid INTEGER NOT NULL DEFAULT 0,
    schoolCode TEXT,
    schoolMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    schoolLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    schoolLastChangedBy INTEGER NOT NULL DEFAULT 0,
    schoolLct INTEGER NOT NULL DEFAULT 0,
    schoolTimeZone TEXT
);

CREATE TABLE SchoolMember (
    schoolMemberUid INTEGER PRIMARY KEY,
    schoolMemberPersonUid INTEGER NOT NULL DEFAULT 0,
    schoolMemberSchoolUid INTEGER NOT NULL DEFAULT 0,
    schoolMemberJoinDate INTEGER NOT NULL DEFAULT 0,
    schoolMemberLeftDate INTEGER NOT NULL DEFAULT 0,
    schoolMemberRole INTEGER NOT NULL DEFAULT 0,
    schoolMemberActive INTEGER NOT NULL DEFAULT 0,
    schoolMemberLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    schoolMemberMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    schoolMemberLastChangedBy INTEGER NOT NULL DEFAULT 0,
    schoolMemberLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ScopedGrant (
    sgUid INTEGER PRIMARY KEY,
    sgPcsn INTEGER NOT NULL DEFAULT 0,
    sgLcsn INTEGER NOT NULL DEFAULT 0,
    sgLcb INTEGER NOT NULL DEFAULT 0,
    sgLct INTEGER NOT NULL DEFAULT 0,
    sgTableId INTEGER NOT NULL DEFAULT 0,
    sgEntityUid INTEGER NOT NULL DEFAULT 0,
    sgPermissions INTEGER NOT NULL DEFAULT 0,
    sgGroupUid INTEGER NOT NULL DEFAULT 0,
    sgIndex INTEGER NOT NULL DEFAULT 0,
    sgFlags INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ScrapeQueueItem (
    sqiUid INTEGER PRIMARY KEY,
    sqiContentEntryParentUid INTEGER NOT NULL DEFAULT 0,
    sqiContentEntryUid INTEGER NOT NULL DEFAULT 0,
    destDir TEXT,
    scrapeUrl TEXT,
    status INTEGER NOT NULL DEFAULT 0,
    runId INTEGER NOT NULL DEFAULT 0,
    itemType INTEGER NOT NULL DEFAULT 0,
    errorCode INTEGER NOT NULL DEFAULT 0,
    contentType TEXT,
    timeAdded INTEGER NOT NULL DEFAULT 0,
    timeStarted INTEGER NOT NULL DEFAULT 0,
    timeFinished INTEGER NOT NULL DEFAULT 0,
    priority INTEGER NOT NULL DEFAULT 0,
    overrideEntry INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Site (
    siteUid INTEGER PRIMARY KEY,
    sitePcsn INTEGER NOT NULL DEFAULT 0,
    siteLcsn INTEGER NOT NULL DEFAULT 0,
    siteLcb INTEGER NOT NULL DEFAULT 0,
    siteLct INTEGER NOT NULL DEFAULT 0,
    siteName TEXT,
    guestLogin INTEGER NOT NULL DEFAULT 0,
    registrationAllowed INTEGER NOT NULL DEFAULT 0,
    authSalt TEXT
);

CREATE TABLE SiteTerms (
    sTermsUid INTEGER PRIMARY KEY,
    termsHtml TEXT,
    sTermsLang TEXT,
    sTermsLangUid INTEGER NOT NULL DEFAULT 0,
    sTermsActive INTEGER NOT NULL DEFAULT 0,
    sTermsLastChangedBy INTEGER NOT NULL DEFAULT 0,
    sTermsPrimaryCsn INTEGER NOT NULL DEFAULT 0,
    sTermsLocalCsn INTEGER NOT NULL DEFAULT 0,
    sTermsLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE StateContentEntity (
    stateContentUid INTEGER PRIMARY KEY,
    stateContentStateUid INTEGER NOT NULL DEFAULT 0,
    stateContentKey TEXT,
    stateContentValue TEXT,
    isIsactive INTEGER NOT NULL DEFAULT 0,
    stateContentMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    stateContentLocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    stateContentLastChangedBy INTEGER NOT NULL DEFAULT 0,
    stateContentLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE StatementEntity (
    statementUid INTEGER PRIMARY KEY,
    statementPersonUid INTEGER NOT NULL DEFAULT 0,
    startDate INTEGER NOT NULL DEFAULT 0,
    contextRegistration TEXT,
    duration INTEGER NOT NULL DEFAULT 0,
    resultSuccess INTEGER NOT NULL DEFAULT 0,
    resultComplete INTEGER NOT NULL DEFAULT 0,
    resultScoreScaled REAL NOT NULL DEFAULT 0,
    resultMax INTEGER NOT NULL DEFAULT 0,
    resultScore INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE SystemPermission (
    spUid INTEGER PRIMARY KEY,
    spToPersonUid INTEGER NOT NULL DEFAULT 0,
    spToGroupUid INTEGER NOT NULL DEFAULT 0,
    spPermissionsFlag INTEGER NOT NULL DEFAULT 0,
    spLastModified INTEGER NOT NULL DEFAULT 0,
    spIsDeleted INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE TransferJob (
    tjUid INTEGER PRIMARY KEY,
    tjType INTEGER NOT NULL DEFAULT 0,
    tjStatus INTEGER NOT NULL DEFAULT 0,
    tjName TEXT,
    tjUuid TEXT,
    tjTableId INTEGER NOT NULL DEFAULT 0,
    tjEntityUid INTEGER NOT NULL DEFAULT 0,
    tjTimeCreated INTEGER NOT NULL DEFAULT 0,
    tjCreationType INTEGER NOT NULL DEFAULT 0,
    tjOiUid INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE TransferJobItem (
    tjiUid INTEGER PRIMARY KEY,
    tjiTjUid INTEGER NOT NULL DEFAULT 0,
    tjTotalSize INTEGER NOT NULL DEFAULT 0,
    tjTransferred INTEGER NOT NULL DEFAULT 0,
    tjAttemptCount INTEGER NOT NULL DEFAULT 0,
    tjiSrc TEXT,
    tjiDest TEXT,
    tjiType INTEGER NOT NULL DEFAULT 0,
    tjiStatus INTEGER NOT NULL DEFAULT 0,
    tjiTableId INTEGER NOT NULL DEFAULT 0,
    tjiEntityUid INTEGER NOT NULL DEFAULT 0,
    tjiEntityEtag INTEGER NOT NULL DEFAULT 0,
    tjiLockIdToRelease INTEGER NOT NULL DEFAULT 0,
    tjiPartialTmpFile TEXT
);

CREATE TABLE UserSession (
    usUid INTEGER PRIMARY KEY,
    usStartTime INTEGER NOT NULL DEFAULT 0,
    usPersonUid INTEGER NOT NULL DEFAULT 0,
    usStatus INTEGER NOT NULL DEFAULT 0,
    usReason INTEGER NOT NULL DEFAULT 0,
    usEndTime INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE XLangMapEntry (
    statementLangMapUid INTEGER PRIMARY KEY,
    verbLangMapUid INTEGER NOT NULL DEFAULT 0,
    objectLangMapUid INTEGER NOT NULL DEFAULT 0,
    languageLangMapUid INTEGER NOT NULL DEFAULT 0,
    languageVariantLangMapUid INTEGER NOT NULL DEFAULT 0,
    valueLangMap TEXT,
    statementLangMapMasterCsn INTEGER NOT NULL DEFAULT 0,
    statementLangMapLocalCsn INTEGER NOT NULL DEFAULT 0,
    statementLangMapLcb INTEGER NOT NULL DEFAULT 0,
    statementLangMapLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE XObjectEntity (
    xObjectUid INTEGER PRIMARY KEY,
    objectType TEXT,
    objectId TEXT,
    definitionType TEXT,
    interactionType TEXT,
    correctResponsePattern TEXT,
    objectContentEntryUid INTEGER NOT NULL DEFAULT 0,
    objectStatementRefUid INTEGER NOT NULL DEFAULT 0,
    xObjectMasterChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    xObjectocalChangeSeqNum INTEGER NOT NULL DEFAULT 0,
    xObjectLastChangedBy INTEGER NOT NULL DEFAULT 0,
    xObjectLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Location (
    locationUid INTEGER PRIMARY KEY,
    title TEXT,
    description TEXT
);

CREATE TABLE EnrolmentRequest (
    erUid INTEGER PRIMARY KEY,
    erClazzUid INTEGER NOT NULL DEFAULT 0,
    erPersonUid INTEGER NOT NULL DEFAULT 0,
    erStatus INTEGER NOT NULL DEFAULT 0,
    erRequestTime INTEGER NOT NULL DEFAULT 0,
    erLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Schedule (
    scheduleUid INTEGER PRIMARY KEY,
    sceduleStartTime INTEGER NOT NULL DEFAULT 0,
    scheduleEndTime INTEGER NOT NULL DEFAULT 0,
    scheduleDay INTEGER NOT NULL DEFAULT 0,
    scheduleClazzUid INTEGER NOT NULL DEFAULT 0,
    scheduleActive INTEGER NOT NULL DEFAULT 0,
    scheduleLastChangedTime INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE CourseTerminology (
    ctUid INTEGER PRIMARY KEY,
    ctTitle TEXT,
    ctTerminology TEXT,
    ctLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Message (
    messageUid INTEGER PRIMARY KEY,
    messageSenderPersonUid INTEGER NOT NULL DEFAULT 0,
    messageToEntityUid INTEGER NOT NULL DEFAULT 0,
    messageText TEXT,
    messageTimestamp INTEGER NOT NULL DEFAULT 0,
    messageLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryImportJob (
    cejUid INTEGER PRIMARY KEY,
    cejContentEntryUid INTEGER NOT NULL DEFAULT 0,
    cejUri TEXT,
    cejStatus INTEGER NOT NULL DEFAULT 0,
    cejLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ContentCategorySchema (
    ctnCatSchemaUid INTEGER PRIMARY KEY,
    schemaName TEXT,
    schemaUrl TEXT,
    ctnCatSchemaLct INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE OutgoingReplication (
    orUid INTEGER PRIMARY KEY,
    destNodeId INTEGER NOT NULL DEFAULT 0,
    orTableId INTEGER NOT NULL DEFAULT 0,
    orPk1 INTEGER NOT NULL DEFAULT 0,
    orPk2 INTEGER NOT NULL DEFAULT 0
);
