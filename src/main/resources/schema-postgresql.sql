-- The local database's tables (PostgreSQL), applied when the database has none. A serial key's
-- sequence is named <table>_<key>_seq, as the inserts' nextval() calls expect.

CREATE TABLE AccessToken (
    token TEXT PRIMARY KEY,
    accessTokenPersonUid BIGINT NOT NULL DEFAULT 0,
    expires BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE Clazz (
    clazzUid BIGSERIAL PRIMARY KEY,
    clazzName TEXT,
    clazzDesc TEXT,
    clazzCode TEXT,
    clazzTimeZone TEXT,
    clazzHolidayUMCalendarUid BIGINT NOT NULL DEFAULT 0,
    clazzLocationUid BIGINT NOT NULL DEFAULT 0,
    clazzTerminologyUid BIGINT NOT NULL DEFAULT 0,
    clazzStartTime BIGINT NOT NULL DEFAULT 0,
    clazzEndTime BIGINT NOT NULL DEFAULT 0,
    isClazzActive BOOLEAN NOT NULL DEFAULT FALSE,
    clazzLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ClazzAssignment (
    caUid BIGSERIAL PRIMARY KEY,
    caTitle TEXT,
    caDescription TEXT,
    caGroupUid BIGINT NOT NULL DEFAULT 0,
    caActive BOOLEAN NOT NULL DEFAULT FALSE,
    caClassCommentEnabled BOOLEAN NOT NULL DEFAULT FALSE,
    caPrivateCommentsEnabled BOOLEAN NOT NULL DEFAULT FALSE,
    caCompletionCriteria INTEGER NOT NULL DEFAULT 0,
    caRequireFileSubmission BOOLEAN NOT NULL DEFAULT FALSE,
    caFileType INTEGER NOT NULL DEFAULT 0,
    caSizeLimit INTEGER NOT NULL DEFAULT 0,
    caNumberOfFiles INTEGER NOT NULL DEFAULT 0,
    caSubmissionPolicy INTEGER NOT NULL DEFAULT 0,
    caMarkingType INTEGER NOT NULL DEFAULT 0,
    caRequireTextSubmission BOOLEAN NOT NULL DEFAULT FALSE,
    caTextLimitType INTEGER NOT NULL DEFAULT 0,
    caTextLimit INTEGER NOT NULL DEFAULT 0,
    caXObjectUid BIGINT NOT NULL DEFAULT 0,
    caClazzUid BIGINT NOT NULL DEFAULT 0,
    caPeerReviewerCount INTEGER NOT NULL DEFAULT 0,
    caLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    caMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    caLastChangedBy INTEGER NOT NULL DEFAULT 0,
    caLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ClazzEnrolment (
    clazzEnrolmentUid BIGSERIAL PRIMARY KEY,
    clazzEnrolmentPersonUid BIGINT NOT NULL DEFAULT 0,
    clazzEnrolmentClazzUid BIGINT NOT NULL DEFAULT 0,
    clazzEnrolmentRole INTEGER NOT NULL DEFAULT 0,
    clazzEnrolmentDateJoined BIGINT NOT NULL DEFAULT 0,
    clazzEnrolmentDateLeft BIGINT NOT NULL DEFAULT 0,
    clazzEnrolmentActive BOOLEAN NOT NULL DEFAULT FALSE,
    clazzEnrolmentLeavingReasonUid BIGINT NOT NULL DEFAULT 0,
    clazzEnrolmentLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContainerEntryFile (
    cefUid BIGSERIAL PRIMARY KEY,
    cefMd5 TEXT,
    cefPath TEXT,
    ceTotalSize BIGINT NOT NULL DEFAULT 0,
    ceCompressedSize BIGINT NOT NULL DEFAULT 0,
    compression INTEGER NOT NULL DEFAULT 0,
    lastModified BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContainerImportJob (
    cijUid BIGSERIAL PRIMARY KEY,
    cijContainerUid BIGINT NOT NULL DEFAULT 0,
    cijUri TEXT,
    cijImportMode INTEGER NOT NULL DEFAULT 0,
    cijContainerBaseDir TEXT,
    cijContentEntryUid BIGINT NOT NULL DEFAULT 0,
    cijMimeType TEXT,
    cijSessionId TEXT,
    cijJobStatus INTEGER NOT NULL DEFAULT 0,
    cijBytesSoFar BIGINT NOT NULL DEFAULT 0,
    cijImportCompleted BOOLEAN NOT NULL DEFAULT FALSE,
    cijContentLength BIGINT NOT NULL DEFAULT 0,
    cijContainerEntryFileUids TEXT,
    cijConversionParams TEXT
);

CREATE TABLE ContentCategory (
    contentCategoryUid BIGSERIAL PRIMARY KEY,
    ctnCatContentCategorySchemaUid BIGINT NOT NULL DEFAULT 0,
    name TEXT,
    contentCategoryLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    contentCategoryMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    contentCategoryLastChangedBy INTEGER NOT NULL DEFAULT 0,
    contentCategoryLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntry (
    contentEntryUid BIGSERIAL PRIMARY KEY,
    title TEXT,
    description TEXT,
    leaf BOOLEAN NOT NULL DEFAULT FALSE,
    primaryLanguageUid BIGINT NOT NULL DEFAULT 0,
    contentCategoryUid BIGINT NOT NULL DEFAULT 0,
    contentFlags BIGINT NOT NULL DEFAULT 0,
    licenseType INTEGER NOT NULL DEFAULT 0,
    contentEntryLastChangedTime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryParentChildJoin (
    cepcjUid BIGSERIAL PRIMARY KEY,
    cepcjParentContentEntryUid BIGINT NOT NULL DEFAULT 0,
    cepcjChildContentEntryUid BIGINT NOT NULL DEFAULT 0,
    cepcjActive BOOLEAN NOT NULL DEFAULT FALSE,
    cepcjLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryPicture (
    cepUid BIGSERIAL PRIMARY KEY,
    cepContentEntryUid BIGINT NOT NULL DEFAULT 0,
    cepUri TEXT,
    cepMd5 TEXT,
    cepFileSize INTEGER NOT NULL DEFAULT 0,
    cepTimestamp BIGINT NOT NULL DEFAULT 0,
    cepMimeType TEXT,
    cepActive BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE ContentEntryRelatedEntryJoin (
    cerejUid BIGSERIAL PRIMARY KEY,
    cerejContentEntryUid BIGINT NOT NULL DEFAULT 0,
    cerejRelatedEntryUid BIGINT NOT NULL DEFAULT 0,
    cerejLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryVersion (
    cevUid BIGSERIAL PRIMARY KEY,
    cevContentEntryUid BIGINT NOT NULL DEFAULT 0,
    cevUrl TEXT,
    cevLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContentJob (
    cjUid BIGSERIAL PRIMARY KEY,
    toUri TEXT,
    cjProgress BIGINT NOT NULL DEFAULT 0,
    cjTotal BIGINT NOT NULL DEFAULT 0,
    cjNotificationTitle TEXT,
    cjIsMeteredAllowed BOOLEAN NOT NULL DEFAULT FALSE,
    params TEXT,
    cjLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContextXObjectStatementJoin (
    contextXObjectStatementJoinUid BIGSERIAL PRIMARY KEY,
    contextActivityFlag INTEGER NOT NULL DEFAULT 0,
    contextStatementUid BIGINT NOT NULL DEFAULT 0,
    contextXObjectUid BIGINT NOT NULL DEFAULT 0,
    verbMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    verbLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    verbLastChangedBy INTEGER NOT NULL DEFAULT 0,
    contextXObjectLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE CourseBlock (
    cbUid BIGSERIAL PRIMARY KEY,
    cbType INTEGER NOT NULL DEFAULT 0,
    cbIndentLevel INTEGER NOT NULL DEFAULT 0,
    cbModuleParentBlockUid BIGINT NOT NULL DEFAULT 0,
    cbTitle TEXT,
    cbDescription TEXT,
    cbCompletionCriteria INTEGER NOT NULL DEFAULT 0,
    cbHideUntilDate BIGINT NOT NULL DEFAULT 0,
    cbDeadlineDate BIGINT NOT NULL DEFAULT 0,
    cbLateSubmissionPenalty INTEGER NOT NULL DEFAULT 0,
    cbGracePeriodDate BIGINT NOT NULL DEFAULT 0,
    cbMaxPoints INTEGER NOT NULL DEFAULT 0,
    cbMinPoints INTEGER NOT NULL DEFAULT 0,
    cbIndex INTEGER NOT NULL DEFAULT 0,
    cbClazzUid BIGINT NOT NULL DEFAULT 0,
    cbActive BOOLEAN NOT NULL DEFAULT FALSE,
    cbHidden BOOLEAN NOT NULL DEFAULT FALSE,
    cbEntityUid BIGINT NOT NULL DEFAULT 0,
    cbLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE CourseGroupMember (
    cgmUid BIGSERIAL PRIMARY KEY,
    cgmSetUid BIGINT NOT NULL DEFAULT 0,
    cgmGroupNumber INTEGER NOT NULL DEFAULT 0,
    cgmPersonUid BIGINT NOT NULL DEFAULT 0,
    cgmLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE CourseGroupSet (
    cgsUid BIGSERIAL PRIMARY KEY,
    cgsName TEXT,
    cgsTotalGroups INTEGER NOT NULL DEFAULT 0,
    cgsActive BOOLEAN NOT NULL DEFAULT FALSE,
    cgsClazzUid BIGINT NOT NULL DEFAULT 0,
    cgsLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE CoursePermission (
    cpUid BIGSERIAL PRIMARY KEY,
    cpClazzUid BIGINT NOT NULL DEFAULT 0,
    cpToEnrolmentRole INTEGER NOT NULL DEFAULT 0,
    cpToPersonUid BIGINT NOT NULL DEFAULT 0,
    cpPermissionsFlag BIGINT NOT NULL DEFAULT 0,
    cpIsDeleted BOOLEAN NOT NULL DEFAULT FALSE,
    cpLastModified BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE DeletedItem (
    delItemUid BIGSERIAL PRIMARY KEY,
    delItemName TEXT,
    delItemIconUri TEXT,
    delItemLastModTime BIGINT NOT NULL DEFAULT 0,
    delItemTimeDeleted BIGINT NOT NULL DEFAULT 0,
    delItemEntityTable INTEGER NOT NULL DEFAULT 0,
    delItemEntityUid BIGINT NOT NULL DEFAULT 0,
    delItemDeletedByPersonUid BIGINT NOT NULL DEFAULT 0,
    delItemStatus INTEGER NOT NULL DEFAULT 0,
    delItemIsFolder BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE DiscussionPost (
    discussionPostUid BIGSERIAL PRIMARY KEY,
    discussionPostReplyToPostUid BIGINT NOT NULL DEFAULT 0,
    discussionPostTitle TEXT,
    discussionPostMessage TEXT,
    discussionPostStartDate BIGINT NOT NULL DEFAULT 0,
    discussionPostCourseBlockUid BIGINT NOT NULL DEFAULT 0,
    dpDeleted BOOLEAN NOT NULL DEFAULT FALSE,
    discussionPostStartedPersonUid BIGINT NOT NULL DEFAULT 0,
    discussionPostClazzUid BIGINT NOT NULL DEFAULT 0,
    discussionPostLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ErrorReport (
    errUid BIGSERIAL PRIMARY KEY,
    errPcsn BIGINT NOT NULL DEFAULT 0,
    errLcsn BIGINT NOT NULL DEFAULT 0,
    errLcb INTEGER NOT NULL DEFAULT 0,
    errLct BIGINT NOT NULL DEFAULT 0,
    severity INTEGER NOT NULL DEFAULT 0,
    timestamp BIGINT NOT NULL DEFAULT 0,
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
    eapUid SERIAL PRIMARY KEY,
    eapPersonUid BIGINT NOT NULL DEFAULT 0,
    eapPackageId TEXT,
    eapStartTime BIGINT NOT NULL DEFAULT 0,
    eapExpireTime BIGINT NOT NULL DEFAULT 0,
    eapAuthToken TEXT,
    eapAndroidAccountName TEXT
);

CREATE TABLE Language (
    langUid BIGSERIAL PRIMARY KEY,
    name TEXT,
    iso_639_1_standard TEXT,
    iso_639_2_standard TEXT,
    iso_639_3_standard TEXT,
    Language_Type TEXT,
    languageActive BOOLEAN NOT NULL DEFAULT FALSE,
    langLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    langMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    langLastChangedBy INTEGER NOT NULL DEFAULT 0,
    langLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE LanguageVariant (
    langVariantUid BIGSERIAL PRIMARY KEY,
    langUid BIGINT NOT NULL DEFAULT 0,
    countryCode TEXT,
    name TEXT,
    langVariantLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    langVariantMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    langVariantLastChangedBy INTEGER NOT NULL DEFAULT 0,
    langVariantLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE LeavingReason (
    leavingReasonUid BIGSERIAL PRIMARY KEY,
    leavingReasonTitle TEXT,
    leavingReasonMCSN BIGINT NOT NULL DEFAULT 0,
    leavingReasonCSN BIGINT NOT NULL DEFAULT 0,
    leavingReasonLCB INTEGER NOT NULL DEFAULT 0,
    leavingReasonLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE LocallyAvailableContainer (
    laContainerUid BIGSERIAL PRIMARY KEY
);

CREATE TABLE Person (
    personUid BIGSERIAL PRIMARY KEY,
    username TEXT,
    firstNames TEXT,
    lastName TEXT,
    emailAddr TEXT,
    phoneNum TEXT,
    gender INTEGER NOT NULL DEFAULT 0,
    active BOOLEAN NOT NULL DEFAULT FALSE,
    admin BOOLEAN NOT NULL DEFAULT FALSE,
    personNotes TEXT,
    fatherName TEXT,
    fatherNumber TEXT,
    motherName TEXT,
    motherNum TEXT,
    dateOfBirth BIGINT NOT NULL DEFAULT 0,
    personAddress TEXT,
    personOrgId TEXT,
    personGroupUid BIGINT NOT NULL DEFAULT 0,
    personMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    personLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    personLastChangedBy INTEGER NOT NULL DEFAULT 0,
    personLct BIGINT NOT NULL DEFAULT 0,
    personCountry TEXT,
    personType INTEGER NOT NULL DEFAULT 0,
    administrativeSex INTEGER NOT NULL DEFAULT 0,
    personBirthDate BIGINT NOT NULL DEFAULT 0,
    personActive BOOLEAN NOT NULL DEFAULT FALSE,
    isPregnant BOOLEAN NOT NULL DEFAULT FALSE,
    personAutoMergeId TEXT,
    personBirthdateOverrideFlags INTEGER NOT NULL DEFAULT 0,
    useBornPrefixInFamilyName BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE PersonAuth (
    personAuthUid BIGSERIAL PRIMARY KEY,
    passwordHash TEXT,
    personAuthStatus INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE PersonGroup (
    groupUid BIGSERIAL PRIMARY KEY,
    groupMasterCsn BIGINT NOT NULL DEFAULT 0,
    groupLocalCsn BIGINT NOT NULL DEFAULT 0,
    groupLastChangedBy INTEGER NOT NULL DEFAULT 0,
    groupLct BIGINT NOT NULL DEFAULT 0,
    groupName TEXT,
    groupActive BOOLEAN NOT NULL DEFAULT FALSE,
    personGroupFlag INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE PersonGroupMember (
    groupMemberUid BIGSERIAL PRIMARY KEY,
    groupMemberActive BOOLEAN NOT NULL DEFAULT FALSE,
    groupMemberPersonUid BIGINT NOT NULL DEFAULT 0,
    groupMemberGroupUid BIGINT NOT NULL DEFAULT 0,
    groupMemberMasterCsn BIGINT NOT NULL DEFAULT 0,
    groupMemberLocalCsn BIGINT NOT NULL DEFAULT 0,
    groupMemberLastChangedBy INTEGER NOT NULL DEFAULT 0,
    groupMemberLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE PersonParentJoin (
    ppjUid BIGSERIAL PRIMARY KEY,
    ppjPcsn BIGINT NOT NULL DEFAULT 0,
    ppjLcsn BIGINT NOT NULL DEFAULT 0,
    ppjLcb INTEGER NOT NULL DEFAULT 0,
    ppjLct BIGINT NOT NULL DEFAULT 0,
    ppjParentPersonUid BIGINT NOT NULL DEFAULT 0,
    ppjMinorPersonUid BIGINT NOT NULL DEFAULT 0,
    ppjRelationship INTEGER NOT NULL DEFAULT 0,
    ppjEmail TEXT,
    ppjPhone TEXT,
    ppjInactive BOOLEAN NOT NULL DEFAULT FALSE,
    ppjStatus INTEGER NOT NULL DEFAULT 0,
    ppjApprovalTiemstamp BIGINT NOT NULL DEFAULT 0,
    ppjApprovalIpAddr TEXT
);

CREATE TABLE PersonPicture (
    personPictureUid BIGSERIAL PRIMARY KEY,
    personPictureThumbnailUri TEXT
);

CREATE TABLE School (
    schoolUid BIGSERIAL PRIMARY KEY,
    schoolName TEXT,
    schoolDesc TEXT,
    schoolAddress TEXT,
    schoolActive BOOLEAN NOT NULL DEFAULT FALSE,
    schoolPhoneNumber TEXT,
    schoolGender INTEGER NOT NULL DEFAULT 0,
    schoolHolidayCalendarUid BIGINT NOT NULL DEFAULT 0,
    schoolFeatures BIGINT NOT NULL DEFAULT 0,
    schoolLocationLong DOUBLE PRECISION NOT NULL DEFAULT 0,
    schoolLocationLatt DOUBLE PRECISION NOT NULL DEFAULT 0,
    schoolEmailAddress TEXT,
    schoolTeachersPersonGroupUid BIGINT NOT NULL DEFAULT 0,
    schoolStudentsPersonGroupUid BIGINT NOT NULL DEFAULT 0,
    schoolPendingStudentsPersonGroupUid BIGINT NOT NULL DEFAULT 0,
    schoolCode TEXT,
    schoolMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    schoolLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    schoolLastChangedBy INTEGER NOT NULL DEFAULT 0,
    schoolLct BIGINT NOT NULL DEFAULT 0,
    schoolTimeZone TEXT
);

CREATE TABLE SchoolMember (
    schoolMemberUid BIGSERIAL PRIMARY KEY,
    schoolMemberPersonUid BIGINT NOT NULL DEFAULT 0,
    schoolMemberSchoolUid BIGINT NOT NULL DEFAULT 0,
    schoolMemberJoinDate BIGINT NOT NULL DEFAULT 0,
    schoolMemberLeftDate BIGINT NOT NULL DEFAULT 0,
    schoolMemberRole INTEGER NOT NULL DEFAULT 0,
    schoolMemberActive BOOLEAN NOT NULL DEFAULT FALSE,
    schoolMemberLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    schoolMemberMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    schoolMemberLastChangedBy INTEGER NOT NULL DEFAULT 0,
    schoolMemberLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ScopedGrant (
    sgUid BIGSERIAL PRIMARY KEY,
    sgPcsn BIGINT NOT NULL DEFAULT 0,
    sgLcsn BIGINT NOT NULL DEFAULT 0,
    sgLcb INTEGER NOT NULL DEFAULT 0,
    sgLct BIGINT NOT NULL DEFAULT 0,
    sgTableId INTEGER NOT NULL DEFAULT 0,
    sgEntityUid BIGINT NOT NULL DEFAULT 0,
    sgPermissions BIGINT NOT NULL DEFAULT 0,
    sgGroupUid BIGINT NOT NULL DEFAULT 0,
    sgIndex INTEGER NOT NULL DEFAULT 0,
    sgFlags INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE ScrapeQueueItem (
    sqiUid SERIAL PRIMARY KEY,
    sqiContentEntryParentUid BIGINT NOT NULL DEFAULT 0,
    sqiContentEntryUid BIGINT NOT NULL DEFAULT 0,
    destDir TEXT,
    scrapeUrl TEXT,
    status INTEGER NOT NULL DEFAULT 0,
    runId INTEGER NOT NULL DEFAULT 0,
    itemType INTEGER NOT NULL DEFAULT 0,
    errorCode INTEGER NOT NULL DEFAULT 0,
    contentType TEXT,
    timeAdded BIGINT NOT NULL DEFAULT 0,
    timeStarted BIGINT NOT NULL DEFAULT 0,
    timeFinished BIGINT NOT NULL DEFAULT 0,
    priority INTEGER NOT NULL DEFAULT 0,
    overrideEntry BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE Site (
    siteUid BIGSERIAL PRIMARY KEY,
    sitePcsn BIGINT NOT NULL DEFAULT 0,
    siteLcsn BIGINT NOT NULL DEFAULT 0,
    siteLcb INTEGER NOT NULL DEFAULT 0,
    siteLct BIGINT NOT NULL DEFAULT 0,
    siteName TEXT,
    guestLogin BOOLEAN NOT NULL DEFAULT FALSE,
    registrationAllowed BOOLEAN NOT NULL DEFAULT FALSE,
    authSalt TEXT
);

CREATE TABLE SiteTerms (
    sTermsUid BIGSERIAL PRIMARY KEY,
    termsHtml TEXT,
    sTermsLang TEXT,
    sTermsLangUid BIGINT NOT NULL DEFAULT 0,
    sTermsActive BOOLEAN NOT NULL DEFAULT FALSE,
    sTermsLastChangedBy INTEGER NOT NULL DEFAULT 0,
    sTermsPrimaryCsn BIGINT NOT NULL DEFAULT 0,
    sTermsLocalCsn BIGINT NOT NULL DEFAULT 0,
    sTermsLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE StateContentEntity (
    stateContentUid BIGSERIAL PRIMARY KEY,
    stateContentStateUid BIGINT NOT NULL DEFAULT 0,
    stateContentKey TEXT,
    stateContentValue TEXT,
    isIsactive BOOLEAN NOT NULL DEFAULT FALSE,
    stateContentMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    stateContentLocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    stateContentLastChangedBy INTEGER NOT NULL DEFAULT 0,
    stateContentLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE StatementEntity (
    statementUid BIGSERIAL PRIMARY KEY,
    statementPersonUid BIGINT NOT NULL DEFAULT 0,
    startDate BIGINT NOT NULL DEFAULT 0,
    contextRegistration TEXT,
    duration BIGINT NOT NULL DEFAULT 0,
    resultSuccess SMALLINT NOT NULL DEFAULT 0,
    resultComplete BOOLEAN NOT NULL DEFAULT FALSE,
    resultScoreScaled REAL NOT NULL DEFAULT 0,
    resultMax INTEGER NOT NULL DEFAULT 0,
    resultScore INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE SystemPermission (
    spUid BIGSERIAL PRIMARY KEY,
    spToPersonUid BIGINT NOT NULL DEFAULT 0,
    spToGroupUid BIGINT NOT NULL DEFAULT 0,
    spPermissionsFlag BIGINT NOT NULL DEFAULT 0,
    spLastModified BIGINT NOT NULL DEFAULT 0,
    spIsDeleted BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE TransferJob (
    tjUid SERIAL PRIMARY KEY,
    tjType INTEGER NOT NULL DEFAULT 0,
    tjStatus INTEGER NOT NULL DEFAULT 0,
    tjName TEXT,
    tjUuid TEXT,
    tjTableId INTEGER NOT NULL DEFAULT 0,
    tjEntityUid BIGINT NOT NULL DEFAULT 0,
    tjTimeCreated BIGINT NOT NULL DEFAULT 0,
    tjCreationType INTEGER NOT NULL DEFAULT 0,
    tjOiUid BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE TransferJobItem (
    tjiUid SERIAL PRIMARY KEY,
    tjiTjUid INTEGER NOT NULL DEFAULT 0,
    tjTotalSize BIGINT NOT NULL DEFAULT 0,
    tjTransferred BIGINT NOT NULL DEFAULT 0,
    tjAttemptCount INTEGER NOT NULL DEFAULT 0,
    tjiSrc TEXT,
    tjiDest TEXT,
    tjiType INTEGER NOT NULL DEFAULT 0,
    tjiStatus INTEGER NOT NULL DEFAULT 0,
    tjiTableId INTEGER NOT NULL DEFAULT 0,
    tjiEntityUid BIGINT NOT NULL DEFAULT 0,
    tjiEntityEtag BIGINT NOT NULL DEFAULT 0,
    tjiLockIdToRelease BIGINT NOT NULL DEFAULT 0,
    tjiPartialTmpFile TEXT
);

CREATE TABLE UserSession (
    usUid BIGSERIAL PRIMARY KEY,
    usStartTime BIGINT NOT NULL DEFAULT 0,
    usPersonUid BIGINT NOT NULL DEFAULT 0,
    usStatus INTEGER NOT NULL DEFAULT 0,
    usReason INTEGER NOT NULL DEFAULT 0,
    usEndTime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE XLangMapEntry (
    statementLangMapUid BIGSERIAL PRIMARY KEY,
    verbLangMapUid BIGINT NOT NULL DEFAULT 0,
    objectLangMapUid BIGINT NOT NULL DEFAULT 0,
    languageLangMapUid BIGINT NOT NULL DEFAULT 0,
    languageVariantLangMapUid BIGINT NOT NULL DEFAULT 0,
    valueLangMap TEXT,
    statementLangMapMasterCsn INTEGER NOT NULL DEFAULT 0,
    statementLangMapLocalCsn INTEGER NOT NULL DEFAULT 0,
    statementLangMapLcb INTEGER NOT NULL DEFAULT 0,
    statementLangMapLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE XObjectEntity (
    xObjectUid BIGSERIAL PRIMARY KEY,
    objectType TEXT,
    objectId TEXT,
    definitionType TEXT,
    interactionType TEXT,
    correctResponsePattern TEXT,
    objectContentEntryUid BIGINT NOT NULL DEFAULT 0,
    objectStatementRefUid BIGINT NOT NULL DEFAULT 0,
    xObjectMasterChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    xObjectocalChangeSeqNum BIGINT NOT NULL DEFAULT 0,
    xObjectLastChangedBy INTEGER NOT NULL DEFAULT 0,
    xObjectLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE Location (
    locationUid BIGSERIAL PRIMARY KEY,
    title TEXT,
    description TEXT
);

CREATE TABLE EnrolmentRequest (
    erUid BIGSERIAL PRIMARY KEY,
    erClazzUid BIGINT NOT NULL DEFAULT 0,
    erPersonUid BIGINT NOT NULL DEFAULT 0,
    erStatus INTEGER NOT NULL DEFAULT 0,
    erRequestTime BIGINT NOT NULL DEFAULT 0,
    erLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE Schedule (
    scheduleUid BIGSERIAL PRIMARY KEY,
    sceduleStartTime BIGINT NOT NULL DEFAULT 0,
    scheduleEndTime BIGINT NOT NULL DEFAULT 0,
    scheduleDay INTEGER NOT NULL DEFAULT 0,
    scheduleClazzUid BIGINT NOT NULL DEFAULT 0,
    scheduleActive BOOLEAN NOT NULL DEFAULT FALSE,
    scheduleLastChangedTime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE CourseTerminology (
    ctUid BIGSERIAL PRIMARY KEY,
    ctTitle TEXT,
    ctTerminology TEXT,
    ctLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE Message (
    messageUid BIGSERIAL PRIMARY KEY,
    messageSenderPersonUid BIGINT NOT NULL DEFAULT 0,
    messageToEntityUid BIGINT NOT NULL DEFAULT 0,
    messageText TEXT,
    messageTimestamp BIGINT NOT NULL DEFAULT 0,
    messageLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContentEntryImportJob (
    cejUid BIGSERIAL PRIMARY KEY,
    cejContentEntryUid BIGINT NOT NULL DEFAULT 0,
    cejUri TEXT,
    cejStatus INTEGER NOT NULL DEFAULT 0,
    cejLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE ContentCategorySchema (
    ctnCatSchemaUid BIGSERIAL PRIMARY KEY,
    schemaName TEXT,
    schemaUrl TEXT,
    ctnCatSchemaLct BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE OutgoingReplication (
    orUid BIGSERIAL PRIMARY KEY,
    destNodeId BIGINT NOT NULL DEFAULT 0,
    orTableId INTEGER NOT NULL DEFAULT 0,
    orPk1 BIGINT NOT NULL DEFAULT 0,
    orPk2 BIGINT NOT NULL DEFAULT 0
);
