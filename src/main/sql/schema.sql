-- The server tables and columns the app's SQL names (T-SQL, no sample rows).

CREATE TABLE users (
    Id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    user_id nvarchar(50),
    fio nvarchar(200),
    tel nvarchar(50),
    parol nvarchar(50),
    manzil nvarchar(200),
    lavozim nvarchar(50),
    of_foiz nvarchar(50),
    osh_foiz nvarchar(50),
    can_tolov nvarchar(50),
    can_boshqa_stol nvarchar(50),
    can_edit_zakaz nvarchar(50),
    can_delete_zakaz nvarchar(50),
    can_taom_ochish nvarchar(50),
    can_taom_yoqish nvarchar(50),
    can_taom_yulduz nvarchar(50),
    can_xisobot nvarchar(50)
);

CREATE TABLE menu (
    menu_id nvarchar(50),
    menu_nomi nvarchar(200)
);

CREATE TABLE stollar (
    stol_id nvarchar(50),
    stol_nomi nvarchar(200)
);

CREATE TABLE stol_holati (
    Id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    stol_id nvarchar(50),
    user_id nvarchar(50),
    time_create nvarchar(50),
    time_yopilish nvarchar(50),
    holati nvarchar(50),
    shot_nomer numeric(18, 0),
    izox nvarchar(200),
    bez_usluga nvarchar(50),
    yopgan_user_id nvarchar(50),
    yuklandi nvarchar(50)
);

CREATE TABLE zakazlar (
    Id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    zakaz_id int,
    user_id nvarchar(50),
    taom_id nvarchar(50),
    soni nvarchar(50),
    narxi nvarchar(50),
    vaqti nvarchar(50),
    izox nvarchar(200),
    foiz nvarchar(50)
);

CREATE TABLE taomlar (
    Id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    menu_id nvarchar(50),
    taom_id nvarchar(50),
    taom_nomi nvarchar(200),
    narxi nvarchar(50),
    izox nvarchar(200),
    yulduz nvarchar(50),
    bez_foiz nvarchar(50),
    bez_qoldiq nvarchar(50)
);

CREATE TABLE tovar_qoldiq (
    turi nvarchar(50),
    doc_id nvarchar(50),
    zakaz_id nvarchar(50),
    tovar_id nvarchar(50),
    soni nvarchar(50),
    vaqti nvarchar(50),
    izox nvarchar(200)
);

CREATE TABLE otmenlar (
    zakaz_id nvarchar(50),
    buyurtma_id nvarchar(50),
    taom_id nvarchar(50),
    eski_soni nvarchar(50),
    yangi_soni nvarchar(50),
    vaqti nvarchar(50),
    yuklandi nvarchar(50),
    user_id nvarchar(50),
    izox nvarchar(200)
);

CREATE TABLE pechatlar (
    user_id nvarchar(50),
    turi nvarchar(50),
    malumot nvarchar(max),
    vaqti nvarchar(50),
    yuklandi nvarchar(50)
);

CREATE TABLE tolovlar (
    zakaz_id nvarchar(50),
    jami_summa nvarchar(50),
    ofitsant_summa nvarchar(50),
    ofitsant_foiz nvarchar(50),
    oshxona_summa nvarchar(50),
    oshxona_foiz nvarchar(50),
    skidka nvarchar(50),
    tolov_summa nvarchar(50),
    naqd nvarchar(50),
    plastik nvarchar(50),
    qaytim nvarchar(50),
    vaqti nvarchar(50),
    yuklandi nvarchar(50)
);
